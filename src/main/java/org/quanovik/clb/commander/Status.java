/*
 * Prints the device's current state; only for ERROR or FATAL does it make a second request for the
 * current error and print that too.
 */
package org.quanovik.clb.commander;

import org.quanovik.clb.remote.ClbError;
import org.quanovik.clb.remote.ClbState;
import org.quanovik.clb.remote.Control;

public class Status extends SubCommandBase {

    public Status() {
        super("status");
    }

    @Override
    public String description() {
        return "Request state and error";
    }

    @Override
    public void exec(Control ctrl, String[] args) throws Exception {
        // The arguments are never inspected, so extra words on the command line are ignored.
        ClbState state = ctrl.clb.getState().get();
        System.out.printf("Current state: %s\n", state);
        if (state == ClbState.ERROR || state == ClbState.FATAL) {
            ClbError err = ctrl.clb.getCurrentError().get();
            System.out.println(err.toString());
        }
    }

}
