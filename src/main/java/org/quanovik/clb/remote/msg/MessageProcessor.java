package org.quanovik.clb.remote.msg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quanovik.clb.remote.stack.MCFMessage;
import org.quanovik.clb.remote.stack.MCFMessage.MessageClass;
import org.quanovik.tools.Logger;

/**
 * Exchanges messages with one board over UDP. Requests get the next 16-bit id and are answered
 * with a reply or an error of the same id; events from the board go to the listener of their
 * type. Replies and events are decoded, and handlers run, on a thread pool shared by all
 * processors.
 */
public class MessageProcessor {
	private static final Logger LOG = Logger.get(MessageProcessor.class);

	/**
	 * UDP port on which a board takes messages.
	 */
	public static final int PORT = 7009;

	/**
	 * Largest datagram built in batch mode.
	 */
	public static final int MAX_DATAGRAM = 1400;

	private static final MessageDecoder<Void> NO_CONTENT = new MessageDecoder<Void>() {
		@Override
		public Void decodeMessage(MessageReader mr) {
			return null;
		}
	};

	private static volatile ExecutorService _POOL = newPool(4);

	private static ExecutorService newPool(int size) {
		return Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, "MessageProcessorPool");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Sets the number of threads that decode replies and events and run their handlers.
	 */
	public static synchronized void setThreadPoolSize(int size) {
		ExecutorService old = _POOL;
		_POOL = newPool(size);
		old.shutdown();
	}

	private static class Listener<T> {
		private final MessageDecoder<T> decoder;
		private final MessageEventHandler<T> handler;

		private Listener(MessageDecoder<T> decoder, MessageEventHandler<T> handler) {
			this.decoder = decoder;
			this.handler = handler;
		}

		private void handle(MessageContext ctx, MCFMessage msg) {
			handler.handleEvent(ctx, decoder.decodeMessage(new MessageReader(msg.content)));
		}
	}

	private final InetSocketAddress _target;
	private final DatagramSocket _socket;
	private final ResponseCache _cache = new ResponseCache();
	private final Map<Integer, Listener<?>> _listeners = new ConcurrentHashMap<Integer, Listener<?>>();
	private final ByteArrayOutputStream _batch = new ByteArrayOutputStream();
	private final Thread _receiver;
	private boolean _batchMode = false;
	private int _nextId = 0;
	private volatile boolean _closed = false;

	public MessageProcessor(Inet4Address addr) throws IOException {
		_target = new InetSocketAddress(addr, PORT);
		_socket = new DatagramSocket();
		_receiver = new Thread(this::receive, "MessageProcessor " + addr.getHostAddress());
		_receiver.setDaemon(true);
		_receiver.start();
	}

	/**
	 * The response is registered before the request is sent. The cache may declare old responses
	 * lost while registering, so this happens without holding the processor's lock, which a
	 * waiting response takes to flush.
	 */
	public <T> Response<T> postCommand(int type, MessageWriter mw, MessageDecoder<T> decoder, Object user) {
		Response<T> resp = new Response<T>(decoder == null ? (MessageDecoder<T>) NO_CONTENT : decoder, this, nextId(),
				type, user);
		_cache.add(resp);
		post(new MCFMessage(MessageClass.request, type, resp.id, mw == null ? null : mw.toBytes()));
		return resp;
	}

	public void postEvent(int type, MessageWriter mw) {
		post(new MCFMessage(MessageClass.event, type, nextId(), mw == null ? null : mw.toBytes()));
	}

	private synchronized int nextId() {
		_nextId = (_nextId + 1) & 0xFFFF;
		return _nextId;
	}

	private synchronized void post(MCFMessage msg) {
		byte[] data = msg.encode();
		if (_batch.size() + data.length > MAX_DATAGRAM)
			flush();
		_batch.writeBytes(data);
		if (!_batchMode)
			flush();
	}

	public <T> void setEventListener(int type, MessageDecoder<T> decoder, MessageEventHandler<T> handler) {
		_listeners.put(type, new Listener<T>(decoder, handler));
	}

	public void removeEventListenr(int type) {
		_listeners.remove(type);
	}

	public synchronized void setBatchMode(boolean batch) {
		_batchMode = batch;
		if (!batch)
			flush();
	}

	public synchronized boolean isBatchMode() {
		return _batchMode;
	}

	/**
	 * Sends the messages collected in batch mode.
	 */
	public synchronized void flush() {
		if (_batch.size() == 0)
			return;
		byte[] data = _batch.toByteArray();
		_batch.reset();
		try {
			_socket.send(new DatagramPacket(data, data.length, _target));
		} catch (IOException e) {
			throw new MessageException("Send failed", e);
		}
	}

	/**
	 * Flushes, waits until every pending response is answered or lost, and stops receiving.
	 */
	public void close() throws InterruptedException {
		flush();
		_closed = true;
		_cache.close();
		_socket.close();
		_receiver.join();
	}

	private void receive() {
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				_socket.receive(p);
			} catch (IOException e) {
				if (!_closed)
					LOG.error("Receive failed: %s", e.getMessage());
				return;
			}
			try {
				for (MCFMessage msg : MCFMessage.decode(p.getData(), p.getLength()))
					dispatch(msg);
			} catch (RuntimeException e) {
				// After close, replies to responses that were declared lost are dropped quietly.
				if (!_closed)
					LOG.warning("Dropped datagram from %s: %s", p.getSocketAddress(), e.getMessage());
			}
		}
	}

	private void dispatch(MCFMessage msg) {
		MessageContext ctx = new MessageContext(msg.type, System.currentTimeMillis());
		if (msg.clazz == MessageClass.event) {
			Listener<?> l = _listeners.get(msg.type);
			if (l == null)
				return;
			_POOL.execute(() -> {
				try {
					l.handle(ctx, msg);
				} catch (RuntimeException e) {
					LOG.error("Event %03x failed: %s", msg.type, e.getMessage());
				}
			});
		} else {
			Response<?> resp = _cache.byId(msg.id);
			if (resp == null || resp.type != msg.type)
				return;
			_cache.remove(resp);
			_POOL.execute(() -> resp.decodeMessage(ctx, msg));
		}
	}
}
