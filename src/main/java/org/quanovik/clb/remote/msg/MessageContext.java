package org.quanovik.clb.remote.msg;

/**
 * Where a reply or event came from: its message type and when it was received.
 */
public class MessageContext {
	public final int type;
	public final long receiveTime;

	public MessageContext(int type, long receiveTime) {
		this.type = type;
		this.receiveTime = receiveTime;
	}
}
