/*
 * Empty LocationFormat; Location.getFormat returns a new instance on each call.
 */
package com.rennorex.location;

final class BinaryLocationFormat implements LocationFormat {

	BinaryLocationFormat() { }

}
