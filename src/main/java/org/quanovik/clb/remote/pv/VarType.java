/*
 * Lists the scalar variable types with their ID code, display name and the Java type used to hold
 * values. Unsigned types map to a wider Java type so that the full unsigned range fits. Lookups by
 * code or by name throw IllegalArgumentException when nothing matches.
 */
package org.quanovik.clb.remote.pv;

import java.math.BigInteger;

public enum VarType {
	U8(VarInfo.SCLTYP_U8, "U8", short.class),
	U16(VarInfo.SCLTYP_U16, "U16", int.class),
	U32(VarInfo.SCLTYP_U32, "U32", long.class),
	U64(VarInfo.SCLTYP_U64, "U64", BigInteger.class), // BigInteger represents the unsigned 64 bits
	I8(VarInfo.SCLTYP_I8,"I8", byte.class),
	I16(VarInfo.SCLTYP_I16, "I16", short.class),
	I32(VarInfo.SCLTYP_I32, "I32", int.class),
	I64(VarInfo.SCLTYP_I64, "I64", long.class),
	BOOL(VarInfo.SCLTYP_BOOL, "BOOL", boolean.class),
	F32(VarInfo.SCLTYP_F32, "F32", float.class),
	F64(VarInfo.SCLTYP_F64, "F64", double.class)
	;


	/**
	 * Type ID as encoded in the variable ID
	 */
	public int id;
	public String name;
	/**
	 * Size in bytes
	 */
	public int size;
	public Class<?> javaType;
	
	VarType(int id, String name, Class<?> javaType) {
		this.id = id;
		this.name = name;
		// Size comes from the low two bits of the code: U16 code 1 gives 2 bytes, I64 code 7 gives
		// 8, BOOL code 8 gives 1.
		this.size = (1 << (id & 0x03));
		this.javaType = javaType;	
	}

	public static VarType byID(int id) {
		for (VarType varType : values())
			if (varType.id == id)
				return varType;
		throw new IllegalArgumentException("No type with that ID: " + id);
	}
	
	public static VarType byName(String name) {
		for (VarType varType : values())
			if (varType.name.equals(name))
				return varType;
		throw new IllegalArgumentException("No type with name: " + name);
	}

	
	
}
