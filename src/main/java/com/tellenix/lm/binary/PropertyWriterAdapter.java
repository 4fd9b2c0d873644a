/*
 * Writes longs, ints, shorts, single bytes, byte arrays and zero-terminated strings as big-endian
 * bytes. Every byte goes through the one abstract writeRawByte that subclasses supply.
 */
package com.tellenix.lm.binary;

import java.io.IOException;

/**
 * Implements basic writing operations for PropertyWriter but defers actual writing
 * of a single byte to sub-class.
 */
public abstract class PropertyWriterAdapter implements PropertyWriter {

	/**
	 * Emits eight bytes, most significant first, so 0x0102030405060708 becomes 01 02 03 04 05 06
	 * 07 08.
	 */
	public void writeLong(long value) throws IOException {
		writeRawByte((int)((value >> 56) & 0xff));
		writeRawByte((int)((value >> 48) & 0xff));
		writeRawByte((int)((value >> 40) & 0xff));
		writeRawByte((int)((value >> 32) & 0xff));
		writeRawByte((int)((value >> 24) & 0xff));
		writeRawByte((int)((value >> 16) & 0xff));
		writeRawByte((int)((value >> 8) & 0xff));
		writeRawByte((int)(value & 0xff));
	}

	public void writeInt(int value) throws IOException {
		// The unsigned shift leaves only the top eight bits, so no mask is needed here.
		writeRawByte(value >>> 24);
		writeRawByte((value >> 16) & 0xff);
		writeRawByte((value >> 8) & 0xff);
		writeRawByte(value & 0xff);
	}

	public void writeShort(int value) throws IOException {
		writeRawByte((value >> 8) & 0xff);
		writeRawByte(value & 0xff);
	}
	
	public void writeByte(int value) throws IOException {
		writeRawByte(value & 0xff);
	}

	public void writeBytes(byte[] values) throws IOException {
		for (byte b : values) {
			// Bytes widen to int with sign extension, so a byte of 0xFF reaches writeRawByte as
			// -1, not 255.
			writeRawByte(b);
		}
	}

	public void writeString(String value, String charSet) throws IOException {
		byte[] bytes;
		// An unknown charset name throws UnsupportedEncodingException, which is an IOException.
		bytes = value.getBytes(charSet);
		
		writeBytes(bytes);
		writeRawByte(0);  // write null terminator
	}
	
	protected abstract void writeRawByte(int value) throws IOException;

}
