/*
 * Maps variable IDs to display names through ProcVar.VAR_INFO and fetches a single variable
 * converted to a requested Java type.
 */
package org.quanovik.clb.remote.pv;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.tools.Utils;

public final class ProcVarUtils {

	private ProcVarUtils() {
	}

	public static final Collection<String> idToNamed(Collection<Integer> varIds) {
		if (varIds == null) {
			return null;
		}

		String[] names = new String[varIds.size()];
		int i = 0;
		// Names keep the collection's iteration order; an unlisted ID such as 1 becomes "Unknown
		// ID: 00000001".
		for (int id : varIds) {
			if (ProcVar.VAR_INFO.containsKey(id)) {
				VarInfo vi = ProcVar.VAR_INFO.get(id);
				names[i++] = vi.name;
			} else {
				names[i++] = String.format("Unknown ID: %08x", id);
			}
		}

		return Collections.unmodifiableCollection(Arrays.asList(names));
	}

	public static <T> T getVar(Control ctrl, int varId, Class<T> clazz)
			throws CommandException {
		// Takes the entry for varId from the map returned through ctrl.clb.getVars and converts it
		// with Utils.makeIt.
		return Utils.makeIt(ctrl.clb.getVars(varId).get().get(varId), clazz);
	}

}
