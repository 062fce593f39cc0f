package org.quanovik.clb.remote.msg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous way of handling responses, where the user retrieves
 * the response from the queue.
 * 
 * The implementation is thread safe.
 *
 */
public class ResponseQueue<T> implements ResponseHandler<T> {
	private BlockingQueue<Response<T>> _q;
	private int _resultsPending;

	public ResponseQueue() {
		_q = new LinkedBlockingQueue<Response<T>>();
		_resultsPending = 0;
	}
	
	/**
	 * @param resp to add to the queue
	 */
	public synchronized void q(Response<T> resp) {
		// Counted before setHandler, because a response that is already completed calls the
		// handler, and so decrements, inside setHandler.
		_resultsPending ++;
		resp.setHandler(this);
	}
	
	public void responseValue(Response<T> response, T value) {
		synchronized (this) {
			_resultsPending --;
		}
		// The queue holds the Response itself. Its value or exception is read with get or pollAny.
		// The queue is unbounded, so add never blocks the thread delivering responses.
		_q.add(response);
	}

	
	public void responseException(Response<T> response, Exception exception) {
		synchronized (this) {
			_resultsPending --;
		}
		_q.add(response);
	}

	/**
	 * @return results pending
	 */
	public synchronized int resultsPending() {
		return _resultsPending;
	}
	
	/** 
	 * @return size of the queue
	 */
	public int queueSize() {
		return _q.size();
	}

	/**
	 * Retrieves a response from the queue or null if no such response 
	 * is available.
	 * @return the retrieved response
	 */
	public Response<T> poll() {
		return  _q.poll();		
	}

	/**
	 * Peeks at the response from the front of the queue. 
	 * @return the peeked response
	 */
	public Response<T> peek() {
		return _q.peek();
	}

	/**
	 * Polls the response queue and waits for the given timeout if no 
	 * response is available. The user should check for nullness on response.
	 * 
	 * @param timeout to wait in the given timeunit
	 * @param unit of the timeout
	 * @return the response or null if nothing was received
	 * @throws InterruptedException
	 */
	public Response<T> poll(long timeout, TimeUnit unit) throws InterruptedException {
		return _q.poll(timeout, unit);
	}

	/**
	 * Waits until a response is showing up at the top of the queue.
	 * @return the result
	 * @throws InterruptedException if the wait was interrupted.
	 */
	public Response<T> take() throws InterruptedException {
		return _q.take();
	}

}
