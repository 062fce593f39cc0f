/*
 * Exception carrying a ClbError and, from the three-argument constructor only, a MessageContext;
 * its message text combines the error code, an optional message and the context type.
 */
package org.quanovik.clb.remote.msg;

import org.quanovik.clb.remote.ClbError;

public class ResponseException extends CommandException {
	
	private static final long serialVersionUID = -5148587364207912436L;
	private MessageContext _ctx;
	private ClbError _err;
	
	/**
	 * Null parts are left out, so code 0x1a, message "bad", ctx type 2 gives "Error: 001a,
	 * Message: bad, Type: 002".
	 */
	private static String wrap(int code, String message, MessageContext ctx) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Error: %04x", code));
		if (message != null)
			sb.append(String.format(", Message: %s", message));
		if (ctx != null)
			sb.append(String.format(", Type: %03x", ctx.type));
		return sb.toString();
	}
	
	public ResponseException(ClbError err) {
		super(wrap(err.code, null, null));
		this._err = err;
	}

	public ResponseException(ClbError err, String message) {
		super(wrap(err.code, message, null));
		this._err = err;
	}
	
	public ResponseException(ClbError err, String message, MessageContext ctx) {
		super(wrap(err.code, message, ctx));
		this._err = err;
		this._ctx = ctx;
	}
	
	/**
	 * Each constructor reads err.code first, so _err is never null here.
	 */
	public int getCode() {
		return _err.code;
	}
	
	public ClbError getError() {
		return _err;
	}
	
	public MessageContext getContext() {
		return _ctx;
	}
}
