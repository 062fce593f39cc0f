/*
 * Describes one process variable whose 32-bit ID packs its metadata; subsystem, index, scalar
 * type, access flags and array length are all decoded from ID bits. The same object reads a Var
 * from a MessageReader as a validity flag followed by the scalar or array elements. It also writes
 * a value to a MessageWriter, gives the Java type used to store it and formats values for display.
 * Equality, hashing and ordering look only at the ID.
 */
package org.quanovik.clb.remote.pv;

import java.lang.reflect.Array;
import java.math.BigInteger;

import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.tools.Utils;

public class VarInfo implements Comparable<VarInfo> {

	public static final int SUBSYS_MASK = 0x70000000;
	public static final int SUBSYS_SHIFT = 28;
	public static final int VARIDX_MASK = 0x0FF00000;
	public static final int VARIDX_SHIFT = 20;

	public static final int BASETYP_MASK = 0x00C0000;
	public static final int BASETYP_SHIFT = 18;

	public static final int SCLSIZE_MASK = 0x00030000;
	public static final int SCLSIZE_SHIFT = 16;
	public static final int SCLTYP_MASK = 0x000F0000;
	public static final int SCLTYP_SHIFT = 16;

	public static final int SCLTYP_U8 = 0;
	public static final int SCLTYP_U16 = 1;
	public static final int SCLTYP_U32 = 2;
	public static final int SCLTYP_U64 = 3;
	public static final int SCLTYP_I8 = 4;
	public static final int SCLTYP_I16 = 5;
	public static final int SCLTYP_I32 = 6;
	public static final int SCLTYP_I64 = 7;
	public static final int SCLTYP_BOOL = 8;
	public static final int SCLTYP_F32 = 10;
	public static final int SCLTYP_F64 = 11;

	private static final int BIT(int i) {
		return 1 << i;
	}

	public static final int VIRTUAL = BIT(15);
	public static final int READABLE = BIT(14);
	public static final int WRITABLE = BIT(13);
	public static final int ARRSIZE_MASK = 0x00000FFF;
	public static final int ARRSIZE_SHIFT = 0;

	public final int id;
	public final String name;
	public final String desc;
	public final VarType scalarType;
	public final int arraySize;

	public VarInfo(int id, String name, String desc) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		// Bits 16 to 19 select the scalar type; a code with no VarType, such as 9, makes byID
		// throw and the constructor fail.
		this.scalarType = VarType
				.byID((id & SCLTYP_MASK) >> SCLTYP_SHIFT);
		// The field stores length minus one, so low bits of 0x003 mean four elements and 0 means a
		// scalar.
		this.arraySize = ((id & ARRSIZE_MASK) >> ARRSIZE_SHIFT) + 1;
	}

	public boolean isArray() {
		return arraySize != 1;
	}

	public String typeString() {
		if (arraySize == 1)
			return scalarType.name();
		else
			return scalarType.name() + "[" + arraySize + "]";
	}

	/**
	 * Example: an I32 array of four elements takes 4 * 4 = 16 bytes.
	 */
	public int varSize() {
		return scalarType.size * arraySize;
	}

	public int subsys() {
		return (id & SUBSYS_MASK) >> SUBSYS_SHIFT;
	}

	public int index() {
		return (id & VARIDX_MASK) >> VARIDX_SHIFT;
	}

	public boolean isReadable() {
		return (id & READABLE) != 0;
	}

	public boolean isWritable() {
		return (id & WRITABLE) != 0;
	}

	public boolean isVirtual() {
		return (id & VIRTUAL) != 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		VarInfo other = (VarInfo) obj;
		if (this.id != other.id)
			return false;
		return true;
	}
	
	private Object readScalar(MessageReader mr) {
		switch (scalarType) {
		case I8:
			return mr.readI8();
		case I16:
			return mr.readI16();
		case I32:
			return mr.readI32();
		case I64:
			return mr.readI64();
		case U8:
			return mr.readU8();
		case U16:
			return mr.readU16();
		case U32:
			return mr.readU32();
		case U64:
			return mr.readU64();
		case F32:
			return mr.readF32();
		case F64:
			return mr.readF64();
		case BOOL:
			return mr.readBool();
		default:
			assert false : "Scalar type unknown";
			return null;
		}
	}

	public Var read(MessageReader mr) {
		// The validity flag always precedes the value, for scalars and arrays alike.
		boolean valid = mr.readBool();
		if (isArray()) {
			// The array is built from the primitive type, so an I32 variable yields int[],
			// matching javaType.
			Object arr = Array.newInstance(scalarType.javaType,
					arraySize);
			for (int i = 0; i < arraySize; i++) {
				Array.set(arr, i, readScalar(mr));
			}
			return new Var(arr, valid, this);
		} else
			return new Var(readScalar(mr), valid, this);
	}

	@Override
	public int compareTo(VarInfo o) {
		// Subtracts this ID from the other one, reversing the usual order.
		return o.id - this.id;
	}

	/**
	 * Only the values are written, without the leading validity flag that read consumes; an array
	 * value must hold at least arraySize elements.
	 */
	public void write(MessageWriter mw, Object value) {
		if (isArray()) {
			for (int i = 0; i < arraySize; i++) {
				writeScalar(mw, Array.get(value, i));
			}
		} else
			writeScalar(mw, value);
	}

	/**
	 * Each value is converted first to the Java type for its variable type, so unsigned types use
	 * the next wider type, for instance U16 as int.
	 */
	private void writeScalar(MessageWriter mw, Object object) {
		switch (scalarType) {
		case I8:
			mw.writeI8(Utils.makeIt(object, byte.class));
			break;
		case I16:
			mw.writeI16(Utils.makeIt(object, short.class));
			break;
		case I32:
			mw.writeI32(Utils.makeIt(object, int.class));
			break;
		case I64:
			mw.writeI64(Utils.makeIt(object, long.class));
			break;
		case U8:
			mw.writeU8(Utils.makeIt(object, short.class));
			break;
		case U16:
			mw.writeU16(Utils.makeIt(object, int.class));
			break;
		case U32:
			mw.writeU32(Utils.makeIt(object, long.class));
			break;
		case U64:
			mw.writeU64(Utils.makeIt(object, BigInteger.class));
			break;
		case F32:
			mw.writeF32(Utils.makeIt(object, float.class));
			break;
		case F64:
			mw.writeF64(Utils.makeIt(object, double.class));
			break;
		case BOOL:
			mw.writeBoolean(Utils.makeIt(object, boolean.class));
			break;
		default:
			assert false : "Unknown type";
		}
	}
	
	public Class<?> javaType() {
		Class<?> clazz = scalarType.javaType;
		if (isArray()) {
			// The array class is obtained by creating a sample array, turning int into int[].
			Object o = Array.newInstance(clazz, arraySize);
			clazz = o.getClass();
		}
		return clazz;
	}

	public String format(Object data, boolean asHex) {
		if (data == null)
			return "<null>";

		// Arrays format each element recursively and join them with commas inside brackets, e.g.
		// [x01,x02].
		if (data.getClass().isArray()) {
			int len = Array.getLength(data);
			StringBuilder sb = new StringBuilder("[");
			sb.append(format(Array.get(data, 0), asHex));
			for (int i = 1; i < len; i++)
				sb.append("," + format(Array.get(data, i), asHex));
			sb.append(']');
			return sb.toString();
		} else if (data instanceof Number) {
			Number value = Number.class.cast(data);
			if (asHex) {
				String mask = null;
				switch (scalarType) {
				case I8:
				case U8:
					mask = "x%02x";
					break;
				case I16:
				case U16:
					mask = "x%04x";
					break;
				case I32:
				case U32:
					mask = "x%08x";
					break;
				case I64:
				case U64:
					mask = "x%016x";
					break;
				}
				// Types without a mask, such as floats, fall through to decimal output even in hex
				// mode.
				if (mask != null)
					return String.format(mask, value);
			}
			

			if (value instanceof Float || value instanceof Double)
				return String.format("%f", value);
			else
				return String.format("%d", value);

		}
		// Non-numbers such as Boolean use toString.
		return data.toString();
	}


}
