package org.quanovik.clb.remote.msg;

import org.quanovik.clb.remote.ClbError;
import org.quanovik.clb.remote.stack.MCFMessage;
import org.quanovik.tools.Logger;

/**
 * Instances of this class represent the results of messages sent to the CLB.
 * The instances allow for a way to retrieve the results and an exception is
 * thrown if the message corresponding to the response failed.
 * 
 * The response supports 3 models for retrieving values:
 * 
 * 1. non-blocking via "poll"
 * 2. blocking via get
 * 3. non-blocking with callback ("setHandler")
 * 
 * For convenience, the response implements a user object defined by the
 * sender of the message.
 * 
 * Before blocking on a value, the processor is flushed so that batched
 * messages are sent.
 */
public class Response<T> {
	private final static Logger LOG = Logger.get(Response.class);
	
	public final static Object NO_RESULT = new Object();

	// immutable state
	private final MessageDecoder<T>		_decoder;
	public final MessageProcessor		processor;
	public final int 					id;
	public final int					type;
	public final Object					user;
	public final long					createTime;		
	
	// mutable state, guarded by "this"
	private T  			_value;
	/**
	 * Volatile so isCompleted() can be read without the lock. The other fields are read under
	 * "this".
	 */
	private volatile boolean 	_completed;
	private Exception	_exception;
	private boolean		_lost;
	private MessageContext _context;
	private ResponseHandler<T> _responseHandler;

	
	/**
	 * Constructor
	 * 
	 * @param decoder for the message for additional decoding
	 * @param messageProcessor queue
	 * @param id of message
	 * @param type of message
	 * @param user object defined by the sender
	 */
	public Response(MessageDecoder<T> decoder, 
					MessageProcessor messageProcessor, 
					int id, 
					int type,
					Object user) {
		assert(decoder != null):"Decoder can not be null!";
		this.createTime = System.currentTimeMillis();
		this._decoder = decoder;
		this._lost = false;
		this.processor = messageProcessor;
		this.id = id;
		this.type = type;
		this.user = user;
	}
	
	/**
	 * @return true iff the value is available
	 */
	public boolean isCompleted() {
		return _completed;
	}
	
	/**
	 * @return true iff the response completed exceptionally
	 */
	public boolean hasException() {
		return _exception != null;
	}
	
	/**
	 * @return the exception the response completed with, or null
	 */
	public synchronized Exception getException() {
		return _exception;
	}

	/**
	 * @return true iff the response was lost
	 */
	public boolean isLost() {
		return _lost;
	}

	/**
	 * Polls the value, without waiting.
	 * @return the decoded message value
	 * 
	 * Note, that this may be null if the message completed without result.
	 */
	public synchronized T poll() {
		return _value;
	}
	
	/**
	 * Polls the value or exception without waiting 
	 * 
	 * @return <UL>
	 * 	  <LI>NO_RESULT: No value, no exception yet
	 *    <LI>MessageLostException: message lost for some reason.
	 *    <LI>T: type of the decoded result (iff value present)
	 *    <LI>Exception: message completed exceptionally
	 *        </UL>
	 *        
	 */
	public synchronized Object pollAny() {
		if (!_completed)
			return NO_RESULT;
		else if (_exception != null)
			if (_exception instanceof CommandException)
				return _exception;
			else
				return new MessageException("Unable to decode message", _exception);
		else if (_lost)
			return new MessageLostException();
		else
			return _value;
	}
	
	/**
	 * Waits for the completion of the request.
	 * Note that this method must be called from a different thread 
	 * than the message processing because it waits for the response payload to be decoded.
	 * 
	 * This method must be called without holding the lock on "this".
	 */
	public synchronized void waitForValue() {
		if (_completed)
			return;
		try {
			// to avoid waiting for batching, we implicitly assume that
			// we are about to wait and therefore flush
			processor.flush();
			// Released by notifyAll in decodeMessage or lost(). If the response is still not
			// completed afterwards, a timeout MessageException is thrown.
			wait(20000);
			if (!_completed)
				throw new MessageException(
						String.format("Message timed out for message with trxID %d",
								id));
		} catch (InterruptedException e) {
			throw new MessageException("Interrupted", e);
		}
	}

	/**
	 * Retrieves a context associated with the message (receive time)
	 * @return the context
	 */
	public MessageContext context() {
		waitForValue();
		return _context;
	}


	/**
	 * Declare this message as lost
	 */
	synchronized void lost() {
		// A response already completed by a reply keeps its result, so a later loss is ignored.
		if (_completed)
			return;
		_completed = true;
		_lost = true;
		notifyAll();
		if (_responseHandler != null) 
			invokeHandler();
	}

	/**
	 * Specialized method which allows subclasses to define
	 * specific implementations of decodeError() which may
	 * return specialized exceptions.
	 * 
	 * This  method is intended to allow CommandException
	 * implementations to access internals of responses.
	 * 
	 * @param ctx context of the message
	 * @param mr
	 * @return the decoded exception
	 */
	protected ResponseException decodeError(MessageContext ctx, MessageReader mr) {
		ClbError err = ClbError.fromReader(mr);
		return new ResponseException(err, err.toString(), ctx);
	}
	
	
	
	/**
	 * Module private method for setting the message. As soon as this method
	 * is called the response becomes immutable (but parts of the state might held 
	 * in referenced objects (e.g. the value).
	 * 
	 * @param msg message function to decode
	 */
	void decodeMessage(MessageContext context, MCFMessage msg) {
		this._context = context;
		// Decoding runs without the lock. Any failure, including an unsupported message class, is
		// stored as the response's exception instead of propagating.
		try {
			switch (msg.clazz) {
			case reply:
				this._value = this._decoder.decodeMessage(new MessageReader(msg.content));
				break;
			case error:
				this._exception = decodeError(context, new MessageReader(msg.content));
				break;
			default:
				throw new MessageException(String.format("Reply does not support class: %s", msg.clazz));
			}
		} catch (Exception e) {
			this._exception = e;
		}
		
		// Marking the response completed under the lock publishes _value and _exception to threads
		// that read them after synchronizing on "this".
		synchronized (this) {
			_completed = true;
			// invoke this code only in this place, 
			// otherwise we might run into a dead lock
			if (_responseHandler != null)
				invokeHandler();
			notifyAll();
		}
	}

	/**
	 * Invoke the alert handler with the error message or response value
	 * 
	 * This method is called always with "this" synchronized by us.
	 * Since the user might access the code with other threads, we
	 * can be sure that the value is up to date by holding the lock
	 * locking.
	 */
	private void invokeHandler() {
		if (_completed) {
			try {
				if (_exception != null)
					_responseHandler.responseException(this, this._exception);
				else if (_lost)
					_responseHandler.responseException(this, new MessageLostException());
				else
					_responseHandler.responseValue(this, this._value);
			} catch (Exception e) {
				// A failing handler is only logged, so it cannot stop the completion of the
				// response.
				LOG.error("Response handler failed: %s", e.getMessage());
			}
			// Clearing the handler guarantees it runs at most once.
			_responseHandler = null;
		}
	}

	/**
	 * Asynchronous response handler. 
	 * 
	 * @param handler
	 */
	public synchronized void setHandler(ResponseHandler<T> handler) {
		this._responseHandler = handler;
		// A handler set after completion runs at once, on the caller's thread.
		if (_completed)
			invokeHandler();
	}

	/**
	 * Retrieves the value.
	 * 
	 * @return the value
	 * @throws CommandException if decoding the message or even performing the
	 *         command failed for some reason.
	 */
	public T get() throws CommandException {
		// Blocks for up to 20 s. Must not be called on the thread that decodes the replies.
		waitForValue();
		if (_exception != null)
			if (_exception instanceof CommandException)
				throw (CommandException)_exception;
			else 
				throw new CommandException("Unable to decode message", _exception);
		else if (_lost)
			throw new MessageLostException();
		else
			return _value;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Response(id=%d, type=%03x, user=%s, complete=%s",
				id, type, user, _completed));
		if (_completed) {
			if (_exception != null) {
				sb.append(", exception=");
				sb.append(_exception);
			}
			else if (_lost)
				sb.append(", lost");
			else {
				sb.append(", value=");
				sb.append(_value);
			}
		}
		sb.append(')');
		return sb.toString();
	}
}
