/*
 * Encodes one message into bytes and splits a received datagram back into its messages. encode
 * writes the fixed 7-byte header and then the content. decode reads header after header until the
 * given length is used up, and throws MessageException on a short header, an unknown class or
 * short content, so one bad message rejects the whole datagram.
 */
package org.quanovik.clb.remote.stack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.msg.MessageException;

/**
 * One message as carried in a datagram, big-endian: U8 class, U16 type, U16 id, U16 length, then
 * length content bytes. A datagram holds one or more of them back to back.
 */
public class MCFMessage {

	public static enum MessageClass {
		request, reply, error, event
	}

	/**
	 * One class byte plus three 16-bit fields: 1 + 3 × 2 = 7.
	 */
	public static final int HEADER_SIZE = 7;

	public final MessageClass clazz;
	public final int type;
	public final int id;
	public final byte[] content;

	public MCFMessage(MessageClass clazz, int type, int id, byte[] content) {
		this.clazz = clazz;
		this.type = type;
		this.id = id;
		// Null content becomes empty, so size and encode never meet null.
		this.content = content == null ? new byte[0] : content;
	}

	public int size() {
		return HEADER_SIZE + content.length;
	}

	public byte[] encode() {
		ByteBuffer bb = ByteBuffer.allocate(size());
		bb.put((byte) clazz.ordinal());
		// Only the low 16 bits are written; decode masks them back to 0 to 65535.
		bb.putShort((short) type);
		bb.putShort((short) id);
		bb.putShort((short) content.length);
		bb.put(content);
		return bb.array();
	}

	public static List<MCFMessage> decode(byte[] data, int length) {
		List<MCFMessage> msgs = new ArrayList<MCFMessage>();
		ByteBuffer bb = ByteBuffer.wrap(data, 0, length);
		while (bb.hasRemaining()) {
			if (bb.remaining() < HEADER_SIZE)
				throw new MessageException("Truncated message header");
			// Masking turns the signed byte into 0 to 255, so 0xFF reads as 255 and fails the
			// class check instead of reading as -1.
			int clazz = 0xFF & bb.get();
			if (clazz >= MessageClass.values().length)
				throw new MessageException(String.format("Unknown message class: %d", clazz));
			int type = 0xFFFF & bb.getShort();
			int id = 0xFFFF & bb.getShort();
			int len = 0xFFFF & bb.getShort();
			if (bb.remaining() < len)
				throw new MessageException("Truncated message content");
			byte[] content = new byte[len];
			bb.get(content);
			msgs.add(new MCFMessage(MessageClass.values()[clazz], type, id, content));
		}
		return msgs;
	}

	@Override
	public String toString() {
		return String.format("MCFMessage(%s, type=%03x, id=%d, length=%d)", clazz, type, id, content.length);
	}
}
