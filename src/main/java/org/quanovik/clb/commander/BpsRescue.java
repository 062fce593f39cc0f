/*
 * Sub-command that gets or sets the BPS rescue enable flag and time-out, and gets or clears the
 * rescue fired status, through ctrl.bse. exec reads the operation from the first word and checks
 * the word count for that operation. It then dispatches on the register name in the second word.
 * Invalid input prints a message or the help text and returns.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

public class BpsRescue extends JSubCommandBase {

    /**
    *
    * Command line arguments/operation
    */
    enum CmdArgs {
        OPERATION,
        REGISTER,
        VALUE,
    }

    enum Register {
        ENABLED,
        STATUS,
        TIMEOUT
    }

    enum Operation {
        GET,
        SET,
        RESET
    }

    @Parameter(description = "<get|set> <enabled|status|time-out> [<value>]")
    public List<String> args = new ArrayList<String>();

    public BpsRescue() {
        super("bps.rescue");
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println();
    }

    @Override
    public void exec(Control ctrl) throws Exception {
        // Fewer than two words leave no register to act on.
        if (args.size() < 2) {
            printHelp();
            return;
        }

        Operation op;
        switch (args.get(CmdArgs.OPERATION.ordinal()).toLowerCase()) {
            case "get":
                op = Operation.GET;
                break;
            case "set":
                op = Operation.SET;
                break;
            case "reset":
                op = Operation.RESET;
                break;
            default:
                System.out.println("'get', 'set' or 'reset' expected");
                return;
        }

        // RESET takes no value and applies to the status register only.
        if ((op == Operation.GET && args.size() != 2) ||
            (op == Operation.SET && args.size() != 3) ||
            (op == Operation.RESET && args.size() != 2)) {
            System.out.println("Unexpected number of arguments");
            return;
        }
        // Register names are matched exactly and in lower case, here and in the switch below,
        // unlike the operation word, so 'Status' is not accepted.
        if (op == Operation.RESET && !args.get(CmdArgs.REGISTER.ordinal()).equals("status")) {
            System.out.printf("Invalid operation for '%s'\n", args.get(CmdArgs.REGISTER.ordinal()));
            return;
        }

        // RESET reaches this switch only with 'status', as checked above.
        switch (args.get(CmdArgs.REGISTER.ordinal())) {
            case "enabled":{ //get or set rescue enable
                Response<Boolean> resp;
                if (op == Operation.GET) {
                    // The no-argument form queries. Both forms return the resulting enable state,
                    // which is printed after the branch.
                    resp = ctrl.bse.bpsRescueEnableCmd();
                //set rescue enable
                } else {
                    boolean state;
                    // Only lower-case 'on' and 'off' are accepted.
                    switch(args.get(CmdArgs.VALUE.ordinal())) {
                        case "on":
                            state=true;
                            break;
                        case "off":
                            state=false;
                            break;
                        default:
                            System.out.println("'on' or 'off' expected");
                            return;
                    } 
                    resp = ctrl.bse.bpsRescueEnableCmd(state);
                }
                System.out.printf("Rescue is %s\n",resp.get()?"enabled":"disabled");
                break;
            }

            case "status": //get rescue status
                if (op == Operation.GET){
                    Response<Boolean> resp = ctrl.bse.bpsRescueGetStatus();
                    System.out.printf("rescue is %sfired\n",resp.get()?"":"not ");
                //rescue reset
                } else {
                    ctrl.bse.bpsRescueResetFired();
                    System.out.println("rescue flag reset");
                }
                break;

            // The hyphenated name is required here; 'timeout' falls to the default branch and
            // prints the help text.
            case "time-out": //get or set rescue timeout
                if (op == Operation.GET) {
                    Response<Short> resp = ctrl.bse.bpsGetRescueTo();
                    System.out.printf("Rescue time-out is %d\n", resp.get());
                } else {
                    // A parse failure throws NumberFormatException, which App reports as an
                    // argument error.
                    Short value = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
                    ctrl.bse.bpsSetRescueTo(value).get();
                    System.out.printf("Rescue time-out set to %d\n",value);
                }
                break;

            // Reached for any other register name under GET or SET.
            default:
                printHelp();
                return;
                    
        }
    }
}
