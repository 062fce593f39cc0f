package org.quanovik.clb.remote.msg;

/**
 * Receives the decoded events of one message type.
 *
 * @param <T> type of the decoded event
 */
public interface MessageEventHandler<T> {
	void handleEvent(MessageContext context, T value);
}
