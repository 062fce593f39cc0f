package org.quanovik.clb.remote.msg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quanovik.tools.Logger;

/**
 * The response cache offers a thread safe way to retrieve responses by its
 * ID. It is used within the network layer only.
 */
public class ResponseCache {
	
	/**
	 * The minimum time between cleaning the cache in miliseconds. This limits
	 * how often the cache is cleaned.
	 */
	private static final long MIN_CLEAN_INTERVAL = 1000;

	/**
	 * Logger
	 */
	private final static Logger LOG = Logger.get(ResponseCache.class);	

	/**
	 * Backend for id to response mapping
	 */
	private final Map<Integer, Response<?>> _cache;

	/**
	 * Flag which is set high on object closing
	 */
	private volatile boolean _closed;
	
	/**
	 * Cache cleaning thread which cleans up all registered caches within
	 * this JVM.
	 * 
	 * Scaling: The class is a singleton an can therefore be accessed in
	 * a multithreaded way.
	 */
	private static class CacheCleanThread extends Thread {
		private Set<ResponseCache> _rCache;
		
		public CacheCleanThread() {
			super("ResponseCacheThread");
			_rCache = new HashSet<ResponseCache>();
			// Daemon, so the thread never keeps the JVM alive. It is started once, when the class
			// loads.
			setDaemon(true);
			start();
		}
		
		public synchronized void addCache(ResponseCache cache) {
			_rCache.add(cache);
		}
		
		/**
		 * Not synchronized while waiting, because the cleaner needs this lock to empty the cache.
		 * Since the cache is closed, its next pass declares every pending response lost.
		 */
		public void removeCache(ResponseCache cache) {
			// unregistering the cache might take some time
			// since we must wait for all requests to be completed.
			while(cache.size() > 0)
				try { 
					Thread.sleep(100); 
				} catch (InterruptedException e) { }
			synchronized (this) {
				_rCache.remove(cache);
			}
		}
		
		public void run() {
			long next = System.currentTimeMillis() + MIN_CLEAN_INTERVAL;
			try {
				do {
					long delay = next - System.currentTimeMillis();
					if (delay > 0)
						sleep(delay);
					// Adding to the schedule keeps a fixed one-second rate. If a pass overruns,
					// the next one starts without sleeping.
					next += MIN_CLEAN_INTERVAL;
					synchronized(this) {
						for(ResponseCache r: _rCache)
							try {
								r.cleanCache();
							} catch (Exception e) {
								// failures of a single cache are ignored
							}
					}
				} while(true);
			} catch(InterruptedException ie) {
				LOG.error("Cache cleaning thread failed: %s", ie.getMessage());
			} catch (RuntimeException r) {
				LOG.error("Cache cleaning thread failed: %s", r.getMessage());
			}
		}
	};
	/**
	 * Singleton instance of the cache clean thread.
	 */
	private static final CacheCleanThread _cct = new CacheCleanThread(); 
	
	/**
	 * Constructor
	 */
	public ResponseCache() {
		_cache = new HashMap<Integer, Response<?>>();
		// Zero lets the first cleanCache call run at once.
		_lastClean = 0;
		_cct.addCache(this);
	}

	/**
	 * Time of last cleanup run.
	 */
	private long _lastClean;
	
	/**
	 * Cleans the cache by removing all completed entries and declaring
	 * timed out entries as lost.
	 */
	public synchronized void cleanCache() {
		long curTime = System.currentTimeMillis();
		// A closed cache is always cleaned, so close() is not held up by the throttle.
		if (curTime - _lastClean < MIN_CLEAN_INTERVAL && !_closed)
			// too early for cleaning (within 1 sec)
			return;
		
		_lastClean = curTime;
		
		Iterator<Response<?>> it = _cache.values().iterator();
		// timed out responses are collected first and declared
		// lost after the loop
		List<Response<?>> lost = new LinkedList<Response<?>>();
		while(it.hasNext()) {
			Response<?> resp = it.next();
			if (resp.isCompleted())
				it.remove();
			else if ((curTime - resp.createTime > 10000) || _closed) {
				// message should have completed after 10 seconds!
				lost.add(resp);
				it.remove();
			}
		}
		// Responses are marked lost after the loop, once the map is no longer being iterated.
		for(Response<?> resp: lost) {
			resp.lost();
		}
	}

	/**
	 * @param resp for which to add to the pending list
	 */
	public synchronized void add(Response<?> resp) {
		if (_closed)
			throw new IllegalStateException("Closed");
		cleanCache();
		// A new response with an id that is already present displaces the old one, which is
		// declared lost.
		if (_cache.containsKey(resp.id))
			_cache.get(resp.id).lost();
		_cache.put(resp.id, resp);
	}

	/**
	 * Removes a response from the pending list
	 * @param resp to remove
	 */
	public synchronized void remove(Response<?> resp) {
		if (_closed)
			throw new IllegalStateException("Closed");
		if (!_cache.containsKey(resp.id))
			return;
		// Only removes this exact instance, so a newer response that reused the id stays.
		if (_cache.get(resp.id) == resp)
			_cache.remove(resp.id);
	}

	/**
	 * @param id identification id
	 * @return the response to which the id belongs (or null if not present)
	 */
	public synchronized Response<?> byId(int id) {
		if (_closed)
			throw new IllegalStateException("Closed");
		return _cache.containsKey(id)?_cache.get(id): null;
	}

	/**
	 * @return the number of pending values
	 */
	public synchronized int size() {
		return _cache.size();
	}

	/**
	 * Closes the cache; pending responses are declared lost
	 */
	public void close() {
		synchronized (this) {
			if (_closed)
				return;
			_closed = true;
		}
		// Called after the lock is released, since cleanCache needs the lock to drain the pending
		// entries.
		_cct.removeCache(this);
	}
}
