package org.quanovik.clb.remote.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Collects message data and encodes it into an array of bytes. It aims at
 * hiding as much as possible of the low level DataOutputStream internals.
 * 
 * Provide convenient methods to add arrays and complete types.
 */
public class MessageWriter {
	private ByteArrayOutputStream _baos;
	private DataOutputStream _dos;
	
	/**
	 * Table of powers of 10 used to in the double -> int conversions
	 */
	private final static long[] DECIMALS = { 1L, 10L, 100L, 1000L, 10000L,
			100000L, 1000000L, 10000000L, 100000000L, 1000000000L,
			10000000000L, 100000000000L, 1000000000000L, 10000000000000L,
			100000000000000L, 1000000000000000L, 10000000000000000L,
			100000000000000000L, 1000000000000000000L };

	
	/**
	 * Constructor
	 */
	public MessageWriter() {
		_baos = new ByteArrayOutputStream();
		_dos = new DataOutputStream(_baos);
	}

	/**
	 * Writes signed 8 bit byte
	 * @param b data
	 */
	public void writeI8(int b) {
		// Only the low 8 bits of b are written.
		try {
			_dos.write(b);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}	

	/**
	 * Writes unsigned 8 bit short
	 * @param s data
	 */
	public void writeU8(short s) {
		try {
			_dos.write(0xFF& s);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}	

	/**
	 * Writes signed 16 bit short
	 * @param s data
	 */
	public void writeI16(short s) {
		try {
			_dos.writeShort(s);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes unsigned 16 bit integer as short
	 * @param b data
	 */
	public void writeU16(int b) {
		try {
			_dos.writeShort(0xFFFF&b);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes signed 32 bit integer
	 * @param i data
	 */
	public void writeI32(int i) {
		try {
			_dos.writeInt(i);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes unsigned 32 bit integer given as signed long
	 * @param b data 
	 */
	public void writeU32(long b) {
		// Only the low 32 bits of b are sent. For example, 0xFFFFFFFFL writes FF FF FF FF, and
		// readU32 turns that back into 4294967295.
		try {
			_dos.writeInt(~0&(int)b);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes signed 64 bit long
	 * @param b data 
	 */
	public void writeI64(long b) {
		try {
			_dos.writeLong(b);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes unsigned 64 bit big integer
	 * @param bi data
	 */
	public void writeU64(BigInteger bi) {
		// Only the low 64 bits are sent. readU64 restores values up to 2^64-1 from them.
		try {
			_dos.writeLong(bi.longValue());
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}
	
	public void writeF32(float f) {
		try {
			_dos.writeFloat(f);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	public void writeF64(double d) {
		try {
			_dos.writeDouble(d);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}
	
	/**
	 * Writes boolean
	 * @param b data
	 */
	public void writeBoolean(boolean b) {
		try {
			_dos.writeBoolean(b);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	/**
	 * Writes UTF string
	 * 
	 * @param string to write
	 */
	public void writeString(String string) {
		try {
			_dos.writeUTF(string);
		} catch (IOException e) {
			throw new MessageException("Encoding failed", e);
		}
	}

	
	/**
	 * Write fixed length array stored in signed bytes (8 bit byte)
	 * @param a data
	 */
	public void writeFixedArrayI8(byte[] a) {
		for(byte b: a)
			writeI8(b);
	}	

	/**
	 * Write fixed length array stored in unsigned bytes (8 bit short)
	 * @param a data
	 */
	public void writeFixedArrayU8(short[] a) {
		for(short s: a)
			writeU8(s);
	}	

	/**
	 * Write fixed length array stored in signed short (16 bit short)
	 * @param a data
	 */
	public void writeFixedArrayI16(short[] a) {
		for(short s: a)
			writeI16(s);
	}

	/**
	 * Write fixed length array stored in unsigned short (16 bit ints)
	 * @param a data
	 */
	public void writeFixedArrayU16(int[] a) {
		for(int b: a)
			writeU16(b);
	}
	
	/**
	 * Write fixed length array stored in signed integers (32 bit integer)
	 * @param a data
	 */
	public void writeFixedArrayI32(int[] a) {
		for(int i: a)
			writeI32(i);
	}

	/**
	 * Write fixed length array stored in unsigned integers (32 bit)
	 * @param a data
	 */
	public void writeFixedArrayU32(long[] a) {
		for(long l: a)
			writeU32(l);
	}

	/**
	 * Write fixed length array stored in signed long (64 bit)
	 * @param a data
	 */
	public void writeFixedArrayI64(long[] a) {
		for(long l: a)
			writeI64(l);
	}

	/**
	 * Writes array stored in signed bytes (8 bit byte)
	 * @param a data
	 */
	public void writeVarArrayI8(byte[] a) {
		writeI16((short)a.length);
		writeFixedArrayI8(a);
	}	

	/**
	 * Writes array stored in unsigned bytes (8 bit shorts)
	 * @param a data
	 */
	public void writeVarArrayU8(short[] a) {
		writeI16((short)a.length);
		writeFixedArrayU8(a);
	}	

	/**
	 * Writes array stored in short (16 bit shorts)
	 * @param a data
	 */
	public void writeVarArrayI16(short[] a) {
		writeI16((short)a.length);
		writeFixedArrayI16(a);
	}

	/**
	 * Writes array stored in unsigned short (16 bit ints)
	 * @param a data
	 */
	public void writeVarArrayU16(int[] a) {
		writeI16((short)a.length);
		writeFixedArrayU16(a);
	}

	/**
	 * Write array stored in signed integers (32 bit integers)
	 * @param a data
	 */
	public void writeVarArrayI32(int[] a) {
		writeI16((short)a.length);
		writeFixedArrayI32(a);
	}

	
	/**
	 * Writes array stored in unsigned integers (32 bit longs)
	 * @param a data
	 */
	public void writeVarArrayU32(long[] a) {
		writeI16((short)a.length);
		writeFixedArrayU32(a);
	}

	/**
	 * Write long array (64 bit longs)
	 * @param a data
	 */
	public void writeVarArrayI64(long[] a) {
		writeI16((short)a.length);
		writeFixedArrayI64(a);
	}

	/**
	 * Representing a floating point number as a 64 bit long by multiplying with a 
	 * power of 10.
	 * 
	 * @param value to be transformed
	 * @param decimals number of decimals requested
	 */
	public void writeDecimalAsLong(double value, int decimals) {
		writeI64((long)(value * DECIMALS[decimals]));
	}

	/**
	 * Representing a floating point number as a 32 bit int by multiplying with a 
	 * power of 10.
	 * 
	 * @param value to be transformed
	 * @param decimals number of decimals requested		
	 */
	public void writeDecimalAsInt(double value, int decimals) {
		writeI32((int)(value * DECIMALS[decimals]));
	}

	/**
	 * Representing a floating point number as a 16 bit short by multiplying with a 
	 * power of 10.
	 * 
	 * @param value to be transformed
	 * @param decimals number of decimals requested
	 */
	public void writeDecimalAsShort(double value, int decimals) {
		// The product must fit in 16 bits to keep its value.
		writeI16((short)(value * DECIMALS[decimals]));
	}

	/**
	 * Return the written data.
	 * 
	 * @return data written.
	 */
	public byte[] toBytes() {
		// Returns a copy of everything written so far. The writer can keep being used afterwards.
		return _baos.toByteArray();
	}

	/**
	 * Write an array of integers with an optional length prefix 
	 * 
	 * @param arr to be written
	 * @param varLength length prefix iff true
	 */
	public void writeIntArray(int[] arr, boolean varLength) {
		// writeU16 puts out the same bytes as the varArray prefix for counts up to 65535.
		if (varLength)
			writeU16(arr.length);
		for(int i = 0; i<arr.length; i++)
			writeI32(arr[i]);
		
	}

	public void writeI32Arr(int[] varIds) {
		writeU16(varIds.length);
		for(int varId: varIds)
			writeI32(varId);
	}

}
