// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: manager options (none used).
package com.couchbase.lite;

public class ManagerOptions {
}
