/*
 * Decodes a float, int or short from the first four or two bytes of an array. The bytes are copied
 * in reverse order into a new array, which ByteBuffer reads big-endian.
 */
package com.rennorex.location;

import java.nio.ByteBuffer;

// Reads little-endian values by reversing the bytes before decoding.
public final class ByteDecoder {

	public static float readFloat(byte[] buf) {
		byte[] temp = new byte[4];
		temp[0] = buf[3];
		temp[1] = buf[2];
		temp[2] = buf[1];
		temp[3] = buf[0];
		ByteBuffer bb = ByteBuffer.wrap(temp);
		return bb.getFloat();
	}


	/**
	 * E.g. {1,0,0,0} yields 1. An array shorter than four bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int readInt(byte[] buf) {
		byte[] temp = new byte[4];
		temp[0] = buf[3];
		temp[1] = buf[2];
		temp[2] = buf[1];
		temp[3] = buf[0];
		ByteBuffer bb = ByteBuffer.wrap(temp);
		return bb.getInt();
	}

	public static short readShort(byte[] buf) {
		byte[] temp = new byte[2];
		temp[0] = buf[1];
		temp[1] = buf[0];
		ByteBuffer bb = ByteBuffer.wrap(temp);
		return bb.getShort();
	}

}
