package org.quanovik.clb.remote.pv;

import java.util.Collection;

/**
 * VarCache callbacks; each call receives the changed IDs of one batch, and listeners under
 * VarCache.ANY get every batch.
 */
public interface VariableListener {
	/**
	 * Event handler for when variables are received
	 */
	void variablesUpdated(Collection<Integer> varIds);

	/**
	 * Event handler for when variables get staged
	 */
	void variablesStaged(Collection<Integer> varIds);
}
