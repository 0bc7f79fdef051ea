/*
 * Holds a public timestamp and count, both zero at construction.
 */
package com.fenlerix.android.logging;

final class EtaHolder
{
	public long timestamp;
	public int count;
	
	private EtaHolder() {
		timestamp = 0;
		count = 0;
	}
}
