package org.quanovik.clb.remote.msg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.quanovik.tools.Utils;

/**
 * Reads and decodes message payloads 
 */
public class MessageReader {
	private final ByteArrayInputStream _bais;
	private final DataInputStream _dis;
	private final static BigInteger U64_MASK =
		new BigInteger("FFFFFFFFFFFFFFFF", 16);
	
	public final int length;
	public final byte[] data;
	
	/**
	 * Constructor.
	 * @param data to be decoded.
	 */
	public MessageReader(byte[] data) {
		this.data		= data;
		this.length		= data.length;
		this._bais		= new ByteArrayInputStream(data);
		this._dis		= new DataInputStream(_bais);
		assert(_dis.markSupported());
		this._dis.mark(data.length);
	}

	/**
	 * Debugging function which dumps the raw data in hexadecimal
	 */
	public void dumpData() {
		Utils.hexDump(data);
	}
	
	/**
	 * Returns the number of remaining bytes
	 * @return bytes left, or -1 on failure
	 */
	public int available() {
		try {
			return _dis.available();
		} catch (IOException e) {
			return -1;
		}
	}
	
	/**
	 * Rewinds the reader to its initial position.
	 */
	public void rewind() {
		try {
			_dis.reset();
			assert(_dis.available() == length);
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * Skips bytes in the message.
	 * @param bytes to skip
	 */
	public void skip(int bytes) {
		try {
			_dis.skip(bytes);
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * @return signed 8-bit value
	 */
	public byte readI8() {
		try {
			return _dis.readByte();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * @return unsigned 8-bit value
	 */
	public short readU8() {
		try {
			return (short)_dis.readUnsignedByte();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * @return signed 16 bit value
	 */
	public short readI16() {
		try {
			return _dis.readShort();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * @return unsigned 16 bit value
	 */
	public int readU16() {
		try {
			return _dis.readUnsignedShort();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * @return signed 32 bit value
	 */
	public int readI32() {
		try {
			return _dis.readInt();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * @return unsigned 32 bit value
	 */
	public long readU32() {
		try {
			return 0xFFFFFFFFL& _dis.readInt();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * @return signed 64 bit value
	 */
	public long readI64() {
		try {
			return _dis.readLong();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}

	/**
	 * @return unsigned 64 bit value
	 */
	public BigInteger readU64() {
		try {
			return BigInteger.valueOf(_dis.readLong()).and(U64_MASK);
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * Reads and decodes an UTF-Encoded string
	 * 
	 * @return the read string
	 */
	public String readString() {
		try {
			return _dis.readUTF();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * @return a boolean
	 */
	public boolean readBool() {
		return readI8() != 0;
	}

	/**
	 * @return a float
	 */
	public float readF32() {
		try {
			return _dis.readFloat();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}
	
	/**
	 * @return a double
	 */
	public double readF64() {
		try {
			return _dis.readDouble();
		} catch (IOException e) {
			throw new MessageException("Decoding failed", e);
		}
	}


}
