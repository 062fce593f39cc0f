/*
 * Keeps two layers of variable values by ID, values received from the remote side and values
 * staged locally, and notifies listeners when either layer changes. stage puts new values in the
 * staged layer, and flushStaged hands that layer to the caller and remembers its IDs. The next
 * update then stores the received values and reports those remembered IDs together with any that
 * changed. Listeners registered under ANY are notified of every change, in addition to those
 * registered for specific IDs. Every stored value is first converted to the Java type its VarInfo
 * gives.
 */
package org.quanovik.clb.remote.pv;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quanovik.tools.DefaultMap;
import org.quanovik.tools.FilterMap;
import org.quanovik.tools.Utils;

public class VarCache {
	private Map<Integer, Object> _vars = new HashMap<Integer, Object>();
	private Map<Integer, Object> _staged = new HashMap<Integer, Object>();
	private Map<Integer, Set<VariableListener>> _listeners = new HashMap<Integer, Set<VariableListener>>();
	/**
	 * IDs handed out by flushStaged; the following update reports them even if the received value
	 * did not change, then clears the set.
	 */
	private Set<Integer> _updateStaged = new HashSet<Integer>();

	private static final int ANY_ID = -1;
	public static final List<Integer> ANY = Collections.singletonList(ANY_ID);

	public VarCache() {
		// findByVarID reads this entry unconditionally, so it must exist from construction on.
		_listeners.put(ANY_ID, new HashSet<VariableListener>());
	}

	private Set<VariableListener> findByVarID(Collection<Integer> varIds) {
		Set<VariableListener> vls = new HashSet<VariableListener>();

		for (Integer k : varIds) {
			if (!_listeners.containsKey(k))
				continue;
			// Collecting into a set means a listener registered for several of the changed IDs, or
			// also for ANY, is called once per event.
			vls.addAll(_listeners.get(k));
		}
		vls.addAll(_listeners.get(ANY_ID));

		return vls;
	}

	public void update(Map<Integer, Object> vars) {
		Set<Integer> varIds = putIfChanged(_vars, vars);
		varIds.addAll(_updateStaged);
		_updateStaged.clear();

		if (varIds.size() == 0)
			return; // No vars changed

		Set<VariableListener> vls = findByVarID(varIds);

		for (VariableListener vl : vls)
			vl.variablesUpdated(varIds);
	}

	public void stage(Map<Integer, Object> vars) {
		Set<Integer> varIds = putIfChanged(_staged, vars);

		if (varIds.size() == 0)
			return; // No vars changed

		Set<VariableListener> vls = findByVarID(varIds);

		for (VariableListener vl : vls)
			vl.variablesStaged(varIds);
	}

	/**
	 * Compares arrays element by element because array equals is identity; for example two int[]
	 * {1,2} compare equal here.
	 */
	private boolean isEqual(Object a, Object b) {
		if (a == null && b == null)
			return true;
		if (a == null && b != null || a != null && b == null)
			return false;
		if (!a.getClass().equals(b.getClass()))
			return false;
		if (a.getClass().isArray()) {
			if (Array.getLength(a) != Array.getLength(b))
				return false;
			for (int i = 0; i < Array.getLength(a); i++) {
				if (!Array.get(a, i).equals(Array.get(b, i)))
					return false;
			}
			return true;
		}
		return a.equals(b);
	}

	/**
	 * Copies differing entries into toUpdate and returns their IDs. Every ID must have an entry in
	 * ProcVar.VAR_INFO. Values are stored converted to the variable's Java type, so a value passed
	 * again compares equal.
	 */
	private Set<Integer> putIfChanged(Map<Integer, Object> toUpdate,
			Map<Integer, Object> toAddToUpdate) {
		Set<Integer> varIds = new HashSet<Integer>();

		for (Map.Entry<Integer, Object> entry : toAddToUpdate.entrySet()) {
			int varId = entry.getKey();
			Object val = entry.getValue();

			Class<?> clazz = ProcVar.VAR_INFO.get(varId).javaType();
			val = Utils.makeIt(val, clazz);

			// An entry is skipped when it equals the value already pending in toUpdate or, with
			// none pending, the received value.
			if (!toUpdate.containsKey(varId) && _vars.containsKey(varId) && isEqual(_vars.get(varId), val) ||
					// or if different but already scheduled to change
					toUpdate.containsKey(varId)
					&& isEqual(toUpdate.get(varId), val))
				continue;

			varIds.add(entry.getKey());
			toUpdate.put(entry.getKey(), val);
		}
		return varIds;
	}

	public void stage(int id, Object val) {
		stage(Collections.singletonMap(id, val));
	}

	public Map<Integer, Object> get(List<Integer> vars) {
		return new FilterMap<Integer, Object>(_vars, vars);
	}

	public Map<Integer, Object> getStaged(List<Integer> vars) {
		return new FilterMap<Integer, Object>(new DefaultMap<Integer, Object>(
				_staged, _vars), vars);
	}

	/**
	 * The returned map is the old staged layer itself; a fresh map replaces it so later stage
	 * calls do not alter what the caller holds.
	 */
	public Map<Integer, Object> flushStaged() {
		Map<Integer, Object> tmp = _staged;
		_updateStaged.addAll(tmp.keySet());
		_staged = new HashMap<Integer, Object>();
		return tmp;
	}

	public void addVarListener(List<Integer> vars, VariableListener varListener) {
		for (Integer varId : vars) {
			if (!_listeners.containsKey(varId))
				_listeners.put(varId, new HashSet<VariableListener>());
			_listeners.get(varId).add(varListener);
		}
	}

	public void removeVarListener(List<Integer> vars,
			VariableListener varListener) {
		for (Integer varId : vars) {
			if (_listeners.containsKey(varId))
				_listeners.get(varId).remove(varListener);
		}
	}

	/**
	 * Emptied sets stay in the map, including the ANY entry.
	 */
	public void removeAllVarListener(VariableListener varListener) {
		for (Set<VariableListener> lst : _listeners.values()) {
			if (lst.contains(varListener))
				lst.remove(varListener);
		}
	}

	/**
	 * Prefers the staged value over the received one and returns dflt only when neither layer has
	 * the ID.
	 */
	public <V> V getStaged(int varId, Class<V> clazz, V dflt) {
		Object v;
		Integer k = varId;
		if (_staged.containsKey(k))
			v = _staged.get(k);
		else if (_vars.containsKey(k))
			v = _vars.get(k);
		else
			return dflt;
		return clazz.cast(Utils.makeIt(v, clazz));
	}

}
