package org.quanovik.clb.remote.msg;

/**
 * No reply arrived in time, or the processor was closed before it did.
 */
public class MessageLostException extends CommandException {

	private static final long serialVersionUID = 1L;

	public MessageLostException() {
		super("Message lost");
	}
}
