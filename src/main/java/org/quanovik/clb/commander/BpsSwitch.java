/*
 * Sub-command that reads or sets one BPS switch via ctrl.bse.bpsSwitchCmd. With one positional
 * word it queries the named switch, and with two it sets the switch to the given state. In both
 * cases it prints the state the device reports back.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.CmdBase;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

public class BpsSwitch extends JSubCommandBase {

    @Parameter(description="<switch-name> [<on|off>]")
    public List<String> args = new ArrayList<String>();

    public BpsSwitch() {
        super("bps.switch");
    }

    @Override
    public String description() {
        return "Set/Get status of BPS switches";
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.print("\tSwitch names: ");
        for (String name: CmdBase.BpsSwitchState.SWITCHES)
            System.out.print(name + " ");
        System.out.println();
        System.out.println("\tSwitch states: on off");
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        if (args.size() < 1) {
            printHelp();
            return;
        }

        // The name is upper-cased before lookup. A -1 result throws an IllegalArgumentException,
        // which App prints as 'Argument error: switch-name'.
        String switchName = args.get(0).toUpperCase();
        int switchIdx = CmdBase.BpsSwitchState.getSwitchIdx(switchName);
        if (switchIdx == -1)
            throw new IllegalArgumentException("switch-name");

        Response<CmdBase.BpsSwitchState> resp;
        if (args.size() == 2) {
            System.out.println("Setting switch state");
            // valueOf throws IllegalArgumentException for a word that is not a State constant,
            // e.g. 'maybe'.
            CmdBase.BpsSwitchState.State state = CmdBase.BpsSwitchState.State.valueOf(args.get(1).toUpperCase());
            resp =ctrl.bse.bpsSwitchCmd(switchIdx, state);
        } else {
            resp = ctrl.bse.bpsSwitchCmd(switchIdx);
            System.out.println("Getting current switch state");
        }

        CmdBase.BpsSwitchState state = resp.get();
        // The printed name comes from the returned state's idx, not from the word that was typed.
        System.out.printf("Switch %s is %s\n", CmdBase.BpsSwitchState.SWITCHES[state.idx], state);
    }
}
