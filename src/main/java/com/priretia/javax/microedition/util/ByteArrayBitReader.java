package com.priretia.javax.microedition.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Bit reader over a byte array. The first 32 bits give the offset of an
 * optional string table (-1 if there is none).
 */
public final class ByteArrayBitReader extends BitReader
{
	private final byte[] data;
	
	private int position;

	/**
	 * The first four bytes must hold the string table offset, or -1 for no table. length limits
	 * the table but not readByte or readBytes, which use the full array.
	 */
	public ByteArrayBitReader(byte[] buffer, int length)
	{
		this(buffer, length, (byte)0);
	}

	/*
	 * The last parameter is unused.
	 */
	private ByteArrayBitReader(byte[] buffer, int length, byte dummy)
	{
		try
		{
			data = buffer;
			position = 0;
			int magic0 = readSignedBits(32);
			// The bit stream continues right after the offset word once the table has been read.
			int oldPos = position;
			if (magic0 != -1)
			{
				// An offset past length - 4 leaves no room for the 32-bit string count.
				if (magic0 < 0 || magic0 > length - 4)
					throw new RuntimeException("string table offset out of range: " + magic0);
				position = magic0;
				int stringCount = readSignedBits(32);
				// every string in the table takes at least its two length bytes
				if (stringCount < 0 || stringCount > (length - position) / 2)
					throw new RuntimeException("string count out of range: " + stringCount);
				ByteArrayInputStream input = new ByteArrayInputStream(data, position, length - position);
				Log.info(Log.DECODER, "parsing string section of size " + (length - position));
				readStringTable(input, stringCount);
				position = oldPos;
			}
		}
		catch (IOException e)
		{
			//this should never happen with a ByteArrayInputStream
			throw new RuntimeException("bug");
		}
	}

	@Override
	public final byte[] readBytes()
	{
		// Byte data starts on a byte boundary; leftover bits in the buffer are discarded first.
		clearBitBuffer();
		// The length is a 24-bit unsigned value, so up to 16777215 bytes.
		final int length = readBits(24);
		if (length > data.length - position)
			throw new RuntimeException("reading past end");
		final byte[] ret = new byte[length];
		System.arraycopy(data, position, ret, 0, length);
		position += length;
		return ret;
	}

	@Override
	protected final byte readByte()
	{
		return data[position++];
	}

	public final int bitPosition()
	{
		// Bits consumed so far: bytes read times 8, minus bits still buffered. For example,
		// position 3 with 5 bits buffered gives 19.
		return position * 8 - bitCount;
	}
}
