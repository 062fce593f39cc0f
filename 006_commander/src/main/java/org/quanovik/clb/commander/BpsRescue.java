/*
 * Implements the bps.rescue subcommand, which gets, sets or resets the rescue settings of the
 * power supply through ctrl.bse. exec parses the operation word, checks the word count for it,
 * then switches on the register word, sends one request and prints the reply. Bad input prints a
 * message or the usage and returns.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

/**
 * Class for rescue commands
 */
public class BpsRescue extends JSubCommandBase {
    // **************************************************************************************************
    // INNER CLASSES
    // **************************************************************************************************

    // Index list of arguments
    enum CmdArgs {
        /**
         * Ordinals give each word's position in args; VALUE, args.get(2), exists only for set.
         */
        OPERATION,
        REGISTER,
        VALUE
    }

    // Rescue register names
    enum Register {
        ENABLED,
        STATUS,
        TIMEOUT
    }

    // Operations
    enum Operation {
        GET,
        SET,
        RESET
    }

    // **************************************************************************************************
    // MEMBERS
    // **************************************************************************************************

    @Parameter(description = "<get|set> <enabled|status|time-out> [<value>]")
    public List<String> args = new ArrayList<>();

    /**
     * Unlike the alarm and switch commands there is no psName, so one instance serves under the
     * fixed name bps.rescue.
     */
    public BpsRescue() {
        super("bps.rescue");
    }

    /**
     * Returns short description
     *
     * @return The description
     */
    @Override
    public String description() {
        return String.format("Set/Get rescues");
    }

    /**
     * Prints help information
     */
    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println();
    }

    /**
     * Executes the command
     *
     * @param ctrl: The control class
     * @throws Exception if some unexpected situation is encountered
     */
    @Override
    public void exec(Control ctrl) throws Exception {
        // Verify correct args size
        if (args.size() < 2) {
            // GET and RESET need two arguments and SET needs three.
            printHelp();
            return;
        }

        // Get desired operation
        Operation op;
        // Operation words are case-insensitive, but the register and on/off words below are
        // matched exactly, so 'Enabled' falls to the default branch.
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

        // Check that number of arguments follows the operation
        if ((op == Operation.GET && args.size() != 2)
                || (op == Operation.SET && args.size() != 3)
                || (op == Operation.RESET && args.size() != 2)) {
            // For example 'set time-out' has two words and 'get status x' has three, so both stop
            // here.
            System.out.println("Unexpected number of arguments");
            return;
        }

        // Perform the requested operation
        switch (args.get(CmdArgs.REGISTER.ordinal())) {
            // enabled supports get and set; reset prints a message and leaves the switch without
            // sending anything.
            case "enabled": {
                Response<Boolean> resp;
                if (op == Operation.GET) {
                    resp = ctrl.bse.bpsRescueEnableCmd();

                } else if (op == Operation.SET) {
                    boolean state;
                    switch (args.get(CmdArgs.VALUE.ordinal())) {
                        case "on":
                            state = true;
                            break;
                        case "off":
                            state = false;
                            break;
                        default:
                            System.out.println("'on' or 'off' expected");
                            return;
                    }
                    resp = ctrl.bse.bpsRescueEnableCmd(state);

                } else {
                    System.out.println("Invalid operation for 'enabled'");
                    break;
                }

                resp.get();
                System.out.printf("Rescue is %s\n", resp.get() ? "enabled" : "disabled");
                break;
            }

            // status supports get and reset; set prints a message. Reset calls bpsRescueResetFired
            // and then prints 'rescue flag reset'.
            case "status": {
                if (op != Operation.GET) {
                    if (op != Operation.RESET) {
                        System.out.println("Invalid operation for 'status'");
                        break;
                    }
                    ctrl.bse.bpsRescueResetFired();
                    System.out.println("rescue flag reset");

                } else {
                    Response<Boolean> resp = ctrl.bse.bpsRescueGetStatus();
                    System.out.printf("rescue is %sfired\n", resp.get() ? "" : "not ");
                }

                break;
            }

            // The register word must be 'time-out' with its hyphen, unlike the alarm command where
            // one hyphen is removed; 'timeout' reaches the default branch and prints help.
            case "time-out": {
                if (op == Operation.GET) {
                    Response<Short> resp = ctrl.bse.bpsGetRescueTo();
                    System.out.printf("Rescue time-out is %d\n", resp.get());

                } else if (op == Operation.SET) {
                    // parseShort limits the value to -32768..32767; other text throws
                    // NumberFormatException, which App reports as an argument error. The value is
                    // printed only after the response is received.
                    Short value = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
                    ctrl.bse.bpsSetRescueTo(value).get();
                    System.out.printf("Rescue time-out set to %d\n", value);

                } else {
                    System.out.println("Invalid operation for 'time-out'");
                    break;
                }

                break;
            }

            // An unknown register word shows the usage rather than an error message.
            default:
                printHelp();
                return;
        }
    }
}
