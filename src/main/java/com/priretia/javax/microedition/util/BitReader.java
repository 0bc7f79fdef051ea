package com.priretia.javax.microedition.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * this class implements the actual logic for the bit reading algorithm.
 * it's fully buffer independant and uses readByte() to read data.
 * 		
 */
public abstract class BitReader
{
	/**
	 * Always false, so readString always uses the string table path.
	 */
	protected final boolean utf8Mode = false;
	
	/**
	 * The last string read; a string reference with its flag set repeats it.
	 */
	protected String currentString;
	
	/**
	 * Holds the not yet consumed low bitCount bits of the last byte read, with higher bits
	 * cleared.
	 */
	protected byte bitBuffer;
	
	protected int bitCount;
	
	protected String[] strings;

	protected abstract byte readByte();

	public abstract byte[] readBytes();

	/**
	 * discards all bits remaining in the bit buffer.
	 */
	public final void clearBitBuffer()
	{
		bitCount = 0;
		bitBuffer = 0;
	}

	/**
	 * Reads a flag. This is equal to reading a signed bit integer with one bit.
	 * If the bit is set.
	 * 
	 * @return true if the bit is set, false if the bit is not set.
	 */
	public final boolean readFlag()
	{
		// A one-bit signed value is 0 or -1, so any set bit gives true.
		return (readSignedBits(1) != 0);
	}

	/**
	 * reads a signed int with bits bits.
	 * 
	 * @param bits the number of bits.
	 * @return returns the signed int.
	 */
	public final int readSignedBits(final int bits)
	{
		if (bits > 32 || bits < 0)
			throw new IllegalArgumentException(bits + " out of range [0,32]");		
		final int r = readBits(bits);
		// Sign extension from the top read bit: with bits 4 and r 0b1010 the result is -6. For
		// bits 0 the shift count is -1, so a read of zero bits still returns 0.
		if (bits != 32 && ((1 << (bits - 1)) & r) != 0)
			return r | ~((1 << bits) - 1);
		return r;
	}

	/**
	 * Reads one flag, if the flag is set then readSignedBits(int) with the
	 * parameter bits1 is invoked, otherwise a signed int with bits2 bits is
	 * returned.
	 * 
	 * @param bits1 the number of bits.
	 * @param bits2 the number of bits, if the flag isn't set.
	 * @return now flag is set returns readSignedBits(bits1), otherwise
	 *         readSignedBits(bits2).
	 */
	public final int readSignedBitsOr(final int bits1, final int bits2)
	{
		if (readFlag())
			return readSignedBits(bits1);

		return readSignedBits(bits2);
	}

	/**
	 * Reads one flag, if the flag is set then readSignedBits(int) with the
	 * parameter bits1 is invoked. Otherwise the next flag is read. If that flag
	 * is set a signed int with bits2 bits is returned. Otherwise the signed int
	 * with bits3 is returned.
	 * 
	 * @param bits1 number of bits, if the first flag is set.
	 * @param bits2 number of bits, if the first flag isn't set, but the second
	 *            flag.
	 * @param bits3 number of bits, if the first flag isn't set and the second
	 *            flag also.
	 * @return depending on the read flag, returns readSignedBits(bits1),
	 *         readSignedBits(bits2) or readSignedBits(bits3).
	 */
	public final int readSignedBitsOr(final int bits1, final int bits2, final int bits3)
	{
		if (readFlag())
			return readSignedBits(bits1);
		else if (readFlag())
			return readSignedBits(bits2);
		else
			return readSignedBits(bits3);
	}

	/**
	 * reads a unsigned int with bits bits.
	 * 
	 * @param bits the number of bits.
	 * @return returns the unsigned int.
	 * @throws RuntimeException if reading past end of the input.
	 */
	public final int readBits(final int bits)
	{
		if (bits > 32 || bits < 0)
			throw new IllegalArgumentException(bits + "out of range [0,32]");

		int value;
		// Strictly greater: when exactly bitCount bits are requested, the else branch drains the
		// buffer and leaves bitCount at 0.
		if (bitCount > bits)
		{
			// bitBuffer is a byte but holds only cleared-above bits here, so its sign extension
			// cannot leak into the value.
			value = bitBuffer >>> (bitCount - bits);
			bitCount -= bits;
			bitBuffer &= (1 << bitCount) - 1;
		}
		else
		{
			// Leftover buffered bits become the most significant bits of the result, followed by
			// whole bytes and then part of the next byte.
			int currentValue = bitBuffer;
			int remainingBits = (bits - bitCount);

			try
			{
				while (remainingBits >= 8)
				{
					currentValue <<= 8;
					currentValue |= (((int) readByte()) & 0xFF);
					remainingBits -= 8;
				}
	
				if (remainingBits > 0)
				{
					// Reading part of a byte leaves the unused low 8 - remainingBits bits buffered
					// for the next call.
					bitBuffer = readByte();
					bitCount = (byte) (8 - remainingBits);
					currentValue <<= remainingBits;
					currentValue |= ((((int) bitBuffer) & 0xFF) >>> (8 - remainingBits));
					bitBuffer &= (1 << (8 - remainingBits)) - 1;
				}
				else
				{
					bitCount = 0;
					bitBuffer = 0;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Relies on readByte signalling the end of input with
				// ArrayIndexOutOfBoundsException.
				throw new RuntimeException("reading past end");
			}
			value = currentValue;
		}

		return value;
	}

	/**
	 * Reads an unsigned int with bits1 or bits2 bits depending on the state of
	 * the first bit in the bit stream.
	 * 
	 * @param bits1 number of bits to read if the first bit is set
	 * @param bits2 number of bits to read if the first bit is not set
	 * @return the unsigned int read
	 */
	public final int readBitsOr(final int bits1, final int bits2)
	{
		if (readFlag())
			return readBits(bits1);

		return readBits(bits2);
	}

	public final int readBitsOr(final int bits1, final int bits2, final int bits3)
	{
		if (readFlag())
			return readBits(bits1);
		else if (readFlag())
			return readBits(bits2);
		else
			return readBits(bits3);
	}

	public final String readString()
	{
		final String s;
		if (utf8Mode)
		{
			byte[] bytes = readBytes();
			{
				try
				{
					s = new String(bytes, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException("UTF-8 not supported");
				}
			}
		}
		else
		{
			// A cleared flag introduces a new table index (6 or 10 bits); a set flag repeats the
			// previous string, which is null before any index was read.
			if (!readFlag())
			{
				final int id = readBitsOr(6, 10);
				if (strings == null || id >= strings.length)
					throw new RuntimeException("string index out of range: " + id);
				currentString = strings[id];
			}
			s = currentString;
		}
		return s;
	}

	protected final void readStringTable(InputStream is, int numStrs)
			throws IOException
	{
		// Strings are read with DataInputStream.readUTF, a two-byte length followed by modified
		// UTF-8 data.
		strings = new String[numStrs];
		final DataInputStream dis = new DataInputStream(is);
		for (int i = 0; i < numStrs; ++i)
		{
			strings[i] = dis.readUTF();
		}
	}
}
