package org.quanovik.clb.remote.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for executing a number of message on the CLB in a batched form. A batch 
 * consists of a list of messages and a list of results. The batch implements 
 * an "exec" which waits for the complete batch.
 * 
 * Note, that responses should either be blocking, implemented with callbacks
 * or polled, but not mixed.
 * 
 * Therefore, ResponseBatch is not thread safe. 
 * 
 */
public class ResponseBatch {
	
	private List<Response<?>> _responses;
	
	public ResponseBatch() {
		_responses = new ArrayList<Response<?>>();
	}
	
	/**
	 * Adds a response to the batch
	 * @param resp
	 */
	public void q(Response<?> resp) {
		_responses.add(resp);
	}
	
	/**
	 * Executes the whole batch by waiting.
	 * @return the list of results
	 */
	public List<Object> exec() {
		List<Object> _results = new ArrayList<Object>(_responses.size());
		
		for(Response<?> resp: _responses) {
			try {
				_results.add(resp.get());
			} catch (CommandException e) {
				// A failed command is placed in the result list in its position instead of
				// aborting the batch.
				_results.add(e);
			}
		}
		
		return _results;
	}
}
