/*
 * Supplies shared MessageDecoder instances that turn the content of a MessageReader into Java
 * values. Scalar and string decoders delegate straight to the matching reader method. The array
 * decoders read an unsigned 16-bit element count followed by that many elements. The variable-list
 * decoders read a count and then, for each variable, a 32-bit ID; the VarInfo found for that ID in
 * ProcVar.VAR_INFO reads the validity flag and value that follow. No instance holds state of its
 * own, so one object serves every call.
 */
package org.quanovik.clb.remote.msg;

import java.util.HashMap;
import java.util.Map;

import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;

public class StdDecoders {
	public static final MessageDecoder<Void> VOID = new MessageDecoder<Void>() {
		@Override
		public Void decodeMessage(MessageReader mr) {
			// The check uses the whole message length, so even one byte of content makes a void
			// reply an error.
			if (mr.length != 0) {
				throw new MessageException(
						"Void response expects no content in message");
			}
			return null;
		}
	};

	public static final MessageDecoder<Integer> I32 = new MessageDecoder<Integer>() {
		@Override
		public Integer decodeMessage(MessageReader mr) {
			return mr.readI32();
		}
	};

	public static final MessageDecoder<Short> I16 = new MessageDecoder<Short>() {
		@Override
		public Short decodeMessage(MessageReader mr) {
			return mr.readI16();
		}
	};

	public static final MessageDecoder<Byte> I8 = new MessageDecoder<Byte>() {
		@Override
		public Byte decodeMessage(MessageReader mr) {
			return mr.readI8();
		}
	};

	public static final MessageDecoder<Float> F32 = new MessageDecoder<Float>() {
		@Override
		public Float decodeMessage(MessageReader mr) {
			return mr.readF32();
		}
	};

	public static final MessageDecoder<String> STRING = new MessageDecoder<String>() {
		@Override
		public String decodeMessage(MessageReader mr) {
			return mr.readString();
		}
	};
	
	public static final MessageDecoder<String> STRING_LINIENT = new MessageDecoder<String>() {
		@Override
		public String decodeMessage(MessageReader mr) {
			// Unlike STRING, an empty remainder yields null instead of an attempt to read a
			// string.
			if (mr.available() == 0)
			    return null;
			return mr.readString();
		}
	};

	public static final MessageDecoder<Boolean> BOOL = new MessageDecoder<Boolean>() {
		@Override
		public Boolean decodeMessage(MessageReader mr) {
			return mr.readBool();
		}
	};
	
	public static final MessageDecoder<int[]> VAR_INT_ARR = new MessageDecoder<int[]>() {
        @Override
        public int[] decodeMessage(MessageReader mr) {
            // Two bytes are the minimum for the count itself; a count of 3 then reads 12 more
            // bytes as three 32-bit words.
            if (mr.length < 2) {
                throw new MessageException(
                        "Array response has no content");
            }
            int len = mr.readU16();
            int[] words = new int[len];
            for (int i = 0; i < len; i++) {
            	words[i] = mr.readI32();
            }
            return words;
        }
    };

    public static final MessageDecoder<byte[]> VAR_BYTE_ARR = new MessageDecoder<byte[]>() {
        @Override
        public byte[] decodeMessage(MessageReader mr) {
            // Same layout as VAR_INT_ARR but with one byte per element, so a count of 3 reads 3
            // more bytes.
            if (mr.length < 2) {
                throw new MessageException(
                        "Array response has no content");
            }
            int len = mr.readU16();
            byte[] words = new byte[len];
            for (int i = 0; i < len; i++) {
                words[i] = mr.readI8();
            }
            return words;
        }
    };


	public static final MessageDecoder<Map<Integer, Var>> VAR_LIST_DECODER = new VarListMessageDecoder();
	public static final MessageDecoder<Var> VAR_LIST_DECODER_SINGLE = new VarListMessageDecoderSingle();

	private static class VarListMessageDecoder implements
			MessageDecoder<Map<Integer,Var>> {

		@Override
		public Map<Integer,Var> decodeMessage(MessageReader mr) {
			int count = mr.readU16();
			Map<Integer, Var> results = new HashMap<Integer, Var>();

			// Reading stops at the announced count or when the reader runs dry, whichever comes
			// first, so a short stream returns fewer entries without an error; a repeated ID keeps
			// the later value.
			for (int i = 0; i < count && mr.available() != 0; i++) {
				int varId = mr.readI32();

				// An unknown ID aborts the whole decode, because the VarInfo is what reads the
				// value that follows, so without it the next ID could not be found.
				if (! ProcVar.VAR_INFO.containsKey(varId)) {
					throw new MessageException(String.format("Unknown variable ID: %08x", varId));
				}
				VarInfo vi = ProcVar.VAR_INFO.get(varId);
				Var var = vi.read(mr);
				results.put(varId, var);
			}

			return results;
		}

	}

	private static class VarListMessageDecoderSingle implements
			MessageDecoder<Var> {

		@Override
		public Var decodeMessage(MessageReader mr) {
			int count = mr.readU16();
			// Only a count of exactly one is accepted; bytes left after the variable are not
			// checked.
			if (count != 1)
				throw new MessageException(String.format("Expected 1 variable, but got %d", count));

			if (mr.available() == 0) {
				throw new MessageException("Unexpected end of variable stream");
			}

			int varId = mr.readI32();

			if (!ProcVar.VAR_INFO.containsKey(varId)) {
				throw new MessageException(String.format(
						"Unknown variable ID: %08x", varId));
			}
			VarInfo vi = ProcVar.VAR_INFO.get(varId);
			return vi.read(mr);
		}

	}

}
