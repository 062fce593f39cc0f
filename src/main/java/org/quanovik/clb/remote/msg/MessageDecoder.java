package org.quanovik.clb.remote.msg;

/**
 * Turns the content of a reply or event into a value.
 *
 * @param <T> type of the decoded value
 */
public interface MessageDecoder<T> {
	T decodeMessage(MessageReader mr);
}
