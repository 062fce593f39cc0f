/*
 * Subcommand that prints the firmware build string from the SYS_BUILD variable, followed by the
 * date/revision words from dateRev. If the build string can't be read, that is reported inline and
 * the date output still follows.
 */
package org.quanovik.clb.commander;

import java.nio.charset.StandardCharsets;

import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.pv.ProcVar;

public class Info extends SubCommandBase {
    public Info() {
        super("info");
    }

    @Override
    public String description() {
        return "Show firmware information";
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        try {
            // The variable's byte array is decoded as US-ASCII text.
            String buildInfo = new String(ctrl.clb.getVar(ProcVar.SYS_BUILD).get().BA(),
                StandardCharsets.US_ASCII);
            System.out.printf("Build info   : %s\n", buildInfo);
        } catch (CommandException e) {
            System.out.printf("Build info   : Cant retrieve (%s)\n", e.getMessage());
        }

        CmdSystem.DateRev dr = ctrl.sys.dateRev().get();
        System.out.printf("Gateware date: %08x\n", dr.hwDateRev);
        // A zero software word is treated as absent and not printed, while the gateware word is
        // always printed as 8-digit hex.
        if (dr.swDateRev != 0) {
            System.out.printf("Software date: %08x\n", dr.swDateRev);
        }
    }
}
