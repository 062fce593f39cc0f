package org.quanovik.clb.remote.msg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event on to every handler added to it.
 *
 * @param <T> type of the decoded event
 */
public class EventDispenser<T> implements MessageEventHandler<T> {
	private final List<MessageEventHandler<T>> _handlers = new CopyOnWriteArrayList<MessageEventHandler<T>>();

	public void add(MessageEventHandler<T> handler) {
		_handlers.add(handler);
	}

	@Override
	public void handleEvent(MessageContext context, T value) {
		for (MessageEventHandler<T> handler : _handlers)
			handler.handleEvent(context, value);
	}
}
