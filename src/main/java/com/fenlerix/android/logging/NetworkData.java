package com.fenlerix.android.logging;

/**
 * Last network readings; the starting values are the column defaults of the status log.
 */
final class NetworkData {
	public String status = "-";
	public String operator = "";
	public int csq = 99;
	public int creg;
	public int cgreg;
	public String mode = "0";
	public int sessions;
	public int bytesOut;
	public int bytesIn;

	/**
	 * The argument is ignored. Fields without an initializer start at zero.
	 */
	NetworkData(byte unused) {
	}
}
