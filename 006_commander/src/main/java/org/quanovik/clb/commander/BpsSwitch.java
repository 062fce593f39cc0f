package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.CmdBase.BpsSwitchState;
import org.quanovik.clb.remote.CmdBase.BpsType;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

/**
 * Class for BPD/BPS3 switch commands
 */
public class BpsSwitch extends JSubCommandBase {
    // **************************************************************************************************
    // MEMBERS
    // **************************************************************************************************

    @Parameter(description = "<switch-name> [<on|off>]")
    public List<String> args = new ArrayList<>();

    String psName;      // BPS3 or BPD

    // **************************************************************************************************
    // CONSTRUCTOR AND METHODS
    // **************************************************************************************************

    /**
     * Constructor
     *
     * @param psName: BPS3 or BPD
     */
    public BpsSwitch(String psName) {
        // Yields "bpd.switch" and "bps3.switch" as distinct command names.
        super(psName.toLowerCase() + ".switch");
        this.psName = psName;
    }

    /**
     * Returns short description
     *
     * @return The description
     */
    @Override
    public String description() {
        return String.format("Set/Get status of %s switches", psName.toLowerCase());
    }

    /**
     * Prints help information
     */
    @Override
    public void printHelp() {
        super.printHelp();

        BpsType bpsType = BpsSwitchState.bpsType;
        // Switch names depend on the shared static type, so it is set before listing.
        BpsType.setType(psName);

        System.out.print("\tSwitch names: ");
        for (String name : BpsSwitchState.getSwitches()) System.out.print(name + " ");

        System.out.println();
        System.out.println("\tSwitch states: on off");
    }

    /**
     * Executes the command
     *
     * @param ctrl: The control class
     * @throws Exception if some unexpected situation is encountered
     */
    @Override
    public void exec(Control ctrl) throws Exception {
        if (args.size() < 1) {
            printHelp();
            return;
        }

        // Set to current bps type to given psName
        BpsType bpsType = BpsSwitchState.bpsType;
        // Must precede getSwitchIdx, because switch names resolve against the selected type.
        BpsType.setType(psName);

        // Get name
        String switchName = args.get(0).toUpperCase();
        int switchIdx = BpsSwitchState.getSwitchIdx(switchName);

        // Check if name is valid
        if (switchIdx == -1) throw new IllegalArgumentException("switch-name");

        // If there are two arguments, second argument will be the state
        Response<BpsSwitchState> resp;
        // With two arguments the switch is set; with one it is only queried.
        if (args.size() == 2) {
            // Only the enum's own names are accepted after upper-casing; anything else throws
            // IllegalArgumentException, reported by App.
            BpsSwitchState.State reqState = BpsSwitchState.State.valueOf(args.get(1).toUpperCase());
            System.out.println("Requesting switch state to " + reqState.toString());
            resp = ctrl.bse.bpsSwitchCmd(switchIdx, reqState);

        } else {
            resp = ctrl.bse.bpsSwitchCmd(switchIdx);
            System.out.println("Getting current switch state");
        }

        // Get response
        BpsSwitchState state = resp.get();

        // Display state
        System.out.printf("Switch %s is %s\n", BpsSwitchState.getSwitches()[state.idx],
                state.getState() == BpsSwitchState.State.ON ? "CLOSED" : "OPEN");
    }
}
