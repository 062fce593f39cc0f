package org.quanovik.clb.remote.msg;

/**
 * Response handler is used to implement an asynchronous way to retrieve
 * values and exceptions without actively waiting for a response.
 * 
 * The handler must be invoked by calling "setHandler" on a response which
 * is not allowed to be retrieved via "get".  
 *
 * @param <T>
 */
public interface ResponseHandler<T> {
	/**
	 * Retrieve a result value from a response. Note, that this functions
	 * is only called if the message succeeded and no exception was sent.
	 * 
	 * @param response
	 * @param value
	 */
	void responseValue(Response<T> response, T value);

	/**
	 * Retrieve an exception. Note, that the exception might
	 * be an instance of MessageException or MessageLostException, which
	 * is the case if the reception or send of a message failed.
	 * 
	 * @param response
	 * @param exception
	 */
	void responseException(Response<T> response, Exception exception);
}
