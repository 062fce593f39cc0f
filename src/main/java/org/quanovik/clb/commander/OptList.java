/*
 * Prints a table of the optical channels from four process variables read from the device: an
 * enable bitmask and arrays of high voltage, threshold and PMT id, combined row by row by channel
 * index.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.pv.ProcVar;

public class OptList extends SubCommandBase {

    public OptList() {
        super("opt.list");
    }

    @Override
    public String description() {
        return "Lists all optical channels and their configuration";
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        if (args.length != 0) {
            throw new IllegalArgumentException("This command takes no arguments");
        }

        long enabled = ctrl.clb.getVar(ProcVar.OPT_CHAN_ENABLE).get().L();
        short[] hv = ctrl.clb.getVar(ProcVar.OPT_PMT_HIGHVOLT).get().SA();
        short[] th = ctrl.clb.getVar(ProcVar.OPT_PMT_THRESHOLD).get().SA();
        int[] ids = ctrl.clb.getVar(ProcVar.OPT_PMT_ID).get().IA();

        System.out.println("ch ena  hv  th    pmtID");
        System.out.println("-- --- --- --- --------");
        // Indices 0 to 30 cover 31 channels, shown as numbers 1 to 31, so each array needs at
        // least 31 entries.
        for (int i = 0; i <= 30; i++) {
            // A channel shows as enabled when its bit in the mask is set, e.g. mask 0x5 marks
            // channels 1 and 3; the id prints as 8 hex digits.
            System.out.printf("%2d %s %3d %3d %08x\n",
                    i + 1,
                    ((enabled & (1 << i)) != 0) ? "yes" : " no",
                    hv[i],
                    th[i],
                    ids[i]
            );
        }
    }

}
