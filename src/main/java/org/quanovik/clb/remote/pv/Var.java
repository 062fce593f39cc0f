package org.quanovik.clb.remote.pv;

import org.quanovik.tools.Utils;

/**
 * Holds one decoded variable value together with its validity flag and VarInfo; each letter
 * accessor converts the stored value with Utils.makeIt to the scalar or array type it returns,
 * instead of casting it.
 */
public class Var {
	private Object _val;
	private boolean _valid;
	private VarInfo _info;

	protected Var(Object val, boolean valid, VarInfo info) {
		_val = val;
		_info = info;
		_valid = valid;
	}

	public long L() {
		return Utils.makeIt(_val, long.class);
	}

	public long[] LA() {
		return Utils.makeIt(_val, long[].class);
	}

	public int I() {
		return Utils.makeIt(_val, int.class);
	}

	public int[] IA() {
		return Utils.makeIt(_val, int[].class);
	}

	public short S() {
		return Utils.makeIt(_val, short.class);
	}

	public short[] SA() {
		return Utils.makeIt(_val, short[].class);
	}

	public byte B() {
		return Utils.makeIt(_val, byte.class);
	}

	public byte[] BA() {
		return Utils.makeIt(_val, byte[].class);
	}

	public boolean X() {
		return Utils.makeIt(_val, boolean.class);
	}

	public boolean[] XA() {
		return Utils.makeIt(_val, boolean[].class);
	}

	public boolean isValid() {
		return _valid;
	}

	@Override
	public String toString() {
		// Formats with asHex set, so an I16 value of 255 prints as x00ff.
		return _info.format(_val, true);
	}
	
	public VarInfo getInfo() {
		return _info;
	}

}
