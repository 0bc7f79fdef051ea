// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: a failed store operation.
package com.couchbase.lite;

/**
 * Carries no status code, unlike Couchbase Lite, whose exception also gives one through
 * getCBLStatus.
 */
public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
