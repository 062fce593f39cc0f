/*
 * Implements the bpd.alarm and bps3.alarm subcommands, which read, set or reset one register of a
 * power-supply alarm through the bse commands of a Control. JCommander fills args with the
 * positional words. exec then sets the shared BpsType to psName, parses the operation, checks the
 * word count, resolves the alarm name to an index and looks up an AlarmRegister that must allow
 * that operation. The register's validAlarms list and a separate rule for ALL filter the
 * combination before a switch on the register sends one request and prints the reply. A failed
 * check prints a message and returns before any request is sent.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.CmdBase.BpsAlarmName;
import org.quanovik.clb.remote.CmdBase.BpsAlarmState;
import org.quanovik.clb.remote.CmdBase.BpsAlarmValue;
import org.quanovik.clb.remote.CmdBase.BpsBooleanState;
import org.quanovik.clb.remote.CmdBase.BpsType;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

/**
 * Class for BPD/BPS3 alarm commands
 */
public class BpsAlarm extends JSubCommandBase {
    // **************************************************************************************************
    // INNER CLASSES
    // **************************************************************************************************

    /**
     * The argument index list
     */
    enum CmdArgs {
        /**
         * Each constant's ordinal is its position in args, so OPERATION is args.get(0) and VALUE,
         * present only for set, is args.get(3).
         */
        OPERATION,
        ALARM,
        REGISTER,
        VALUE
    }

    /**
     * Allowed operations
     */
    enum Operation {
        GET,
        SET,
        RESET
    }

    /**
     * Alarm register
     */
    static class AlarmRegister {

        /**
         * Constant names double as the user's register words once uppercased and stripped of one
         * hyphen, so renaming a constant changes the accepted command syntax.
         */
        public enum Register {
            ENABLED,
            THRESHOLD,
            TIMEOUT,
            MAXCNT,
            HASFIRED,
            FIREDCNT
        }

        /**
         * ENABLED, THRESHOLD and TIMEOUT accept get and set, the other three accept get and reset,
         * and only THRESHOLD leaves out the flag alarms. The table is built once, when
         * AlarmRegister is first used, so each entry's validAlarms reflects BpsAlarmName.getAll()
         * at that moment; in exec that happens after setType.
         */
        static AlarmRegister[] registers = {
                new AlarmRegister(Register.ENABLED, new Operation[]{Operation.GET, Operation.SET}, true),
                new AlarmRegister(Register.THRESHOLD, new Operation[]{Operation.GET, Operation.SET}, false),
                new AlarmRegister(Register.TIMEOUT, new Operation[]{Operation.GET, Operation.SET}, true),
                new AlarmRegister(Register.MAXCNT, new Operation[]{Operation.GET, Operation.RESET}, true),
                new AlarmRegister(Register.HASFIRED, new Operation[]{Operation.GET, Operation.RESET}, true),
                new AlarmRegister(Register.FIREDCNT, new Operation[]{Operation.GET, Operation.RESET}, true)
        };

        // Register name
        Register register;
        // Valid operations
        Operation[] operations;
        // Indexes of the valid alarms
        public ArrayList<Integer> validAlarms = new ArrayList<>();

        /**
         * Constructor
         *
         * @param register:      Register name
         * @param operations:    Sets of valid operations
         * @param hasAlarmFlags: If true, alarms corresponding to hardware flags are included
         */
        public AlarmRegister(Register register, Operation[] operations, boolean hasAlarmFlags) {
            this.register = register;
            this.operations = operations;

            // Collects alarm indexes in table order. With hasAlarmFlags false the loop stops at
            // the first name starting with FLAG, so that name and every name after it are left
            // out; with true every index is added.
            String[] alarmNames = BpsAlarmName.getAll();
            for (int i = 0; i < alarmNames.length; i++) {
                if (!hasAlarmFlags && alarmNames[i].startsWith("FLAG")) break;
                validAlarms.add(i);
            }
        }

        /**
         * Method for obtaining AlarmRegister and checking if register and operation is valid
         *
         * @param name: Register name
         * @param op:   Operation to perform
         * @return If valid AlarmRegister object is returned, otherwise null
         */
        public static AlarmRegister get(String name, Operation op) {
            // Remove any eventual '-' and make it upper case
            StringBuilder sb = new StringBuilder(name.toUpperCase());
            // Only the first hyphen is removed, and only when it is not the first character:
            // 'time-out' becomes TIMEOUT and 'fired-cnt' becomes FIREDCNT, while '-enabled' keeps
            // its hyphen and matches nothing.
            int idx = sb.indexOf("-");
            if (idx > 0) sb.deleteCharAt(idx);
            name = sb.toString();

            // Find register and if supported operation exists
            for (AlarmRegister r : registers) {
                // Returns null both when the name matches no register and when the register does
                // not list op, so 'set max-cnt' and 'set foo' give the same result.
                if (name.equals(r.register.toString())) {
                    for (Operation o : r.operations) {
                        if (o == op) return r;
                    }
                }
            }
            return null;
        }
    }

    // **************************************************************************************************
    // MEMBERS
    // **************************************************************************************************

    @Parameter(description = "<get|set|reset> <alarm-name|ALL> <enabled|threshold|time-out|has-fired|fired-cnt|max-cnt> [<value>]")
    public List<String> args = new ArrayList<>();

    String psName;          // BPD or BPS3

    // **************************************************************************************************
    // CONSTRUCTOR AND METHODS
    // **************************************************************************************************

    /**
     * Constructor
     *
     * @param psName: BPS3 or BPD
     */
    public BpsAlarm(String psName) {
        // 'BPD' gives the name 'bpd.alarm', the key App uses to find this subcommand; the two
        // instances in App differ only in this name and psName.
        super(psName.toLowerCase() + ".alarm");
        this.psName = psName;
    }

    /**
     * Returns short description
     *
     * @return The description
     */
    @Override
    public String description() {
        return String.format("Set/Get %s alarms", psName.toLowerCase());
    }

    /**
     * Prints help information
     */
    @Override
    public void printHelp() {
        super.printHelp();

        // Store current type and set it to psName
        BpsType bpsType = BpsAlarmName.bpsType;
        // The alarm names are read after setType, so the list printed is the one for this
        // instance's psName.
        BpsType.setType(psName);

        System.out.print("Alarm names: ");
        for (String name : BpsAlarmName.getAll()) System.out.print(name + " ");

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
        // Every operation needs at least operation, alarm and register, so two or fewer words show
        // the usage instead.
        if (args.size() < 3) {
            printHelp();
            return;
        }


        // Store current type and set it to psName
        BpsType bpsType = BpsAlarmName.bpsType;
        // setType runs before getAlarmIdx and before AlarmRegister is first touched, so index
        // lookups and the validAlarms table follow psName.
        BpsType.setType(psName);

        // Get desired operation
        Operation op;
        // The operation word is matched case-insensitively, so 'GET' and 'Get' both select GET.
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
        if ((op == Operation.GET || op == Operation.RESET) && args.size() != 3
                || op == Operation.SET && args.size() != 4) {
            // Reached when get or reset has other than three words or set other than four, e.g.
            // 'set x enabled' without a value.
            System.out.println("Unexpected number of arguments");
            return;
        }

        // Get alarm ID
        String alarmName = args.get(CmdArgs.ALARM.ordinal()).toUpperCase();
        // The user's ALL is translated to the table name ALARMS_ALL; other names are uppercased
        // first, so alarm names are case-insensitive.
        int alarmIdx = BpsAlarmName.getAlarmIdx(alarmName.equals("ALL") ? "ALARMS_ALL" : alarmName);

        if (alarmIdx == -1) {
            System.out.printf("Undefined alarm: %s\n", alarmName);
            return;
        }

        // Get register name
        String registerName = args.get(CmdArgs.REGISTER.ordinal());

        // Check if alarm has register and if operation is supported for the given register
        AlarmRegister reg = AlarmRegister.get(registerName, op);
        if (reg == null) {
            System.out.println("Illegal register and/or operation");
            return;
        }

        // Check valid alarms
        if (alarmIdx != BpsAlarmName.getAlarmIdx("ALARMS_ALL") && !reg.validAlarms.contains(alarmIdx)) {
            // ALL skips this membership check; any single alarm must be in the register's
            // validAlarms, so a flag alarm is rejected for threshold.
            System.out.printf("%s not valid for %s\n", registerName, alarmName);
            return;
        }

        // For ALL only reset max-cnt, get or reset has-fired, and get of fired-cnt, max-cnt or
        // enabled pass; 'get ALL threshold' or 'set ALL enabled on' print the error.
        if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
            // Only some register/operation combinations support ALL
            if (!(op == Operation.RESET && reg.register == AlarmRegister.Register.MAXCNT) &&
                    !(reg.register == AlarmRegister.Register.HASFIRED) &&
                    !(op == Operation.GET && (reg.register == AlarmRegister.Register.FIREDCNT ||
                            reg.register == AlarmRegister.Register.MAXCNT ||
                            reg.register == AlarmRegister.Register.ENABLED))) {
                System.out.println("alarms=ALL not valid for operation");
                return;
            }
        }

        // Perform the requested operation
        switch (reg.register) {
            // With ALL this can only be a get, as the check above ensures, and one line is printed
            // per returned state.
            case ENABLED: {
                if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                    Response<BpsAlarmState[]> resp = ctrl.bse.bpsAlarmsGetAllEnabled();
                    for (BpsAlarmState state : resp.get()) {
                        System.out.printf("%s:%s\n", BpsAlarmName.get(state.idx), state);
                    }
                } else {
                    // DISABLED is the default, so 'off' needs no assignment; for get the state is
                    // not sent.
                    BpsAlarmState.State state = BpsAlarmState.State.DISABLED;
                    if (op == Operation.SET) {
                        switch (args.get(CmdArgs.VALUE.ordinal()).toUpperCase()) {
                            case "ON":
                                state = BpsAlarmState.State.ENABLED;
                                break;
                            case "OFF":
                                break;  // already set to OFF
                            default:
                                System.out.println("'on' or 'off' expected");
                                return;
                        }
                    }
                    // null asks for the current state without changing it; set passes the parsed
                    // state, and the reply is printed in both cases.
                    BpsAlarmState alarmState = ctrl.bse.bpsAlarmEnableCmd(alarmIdx, op == Operation.SET ? state : null).get();
                    System.out.printf("Alarm %s is %s\n", alarmName, alarmState);
                }
                break;
            }

            case THRESHOLD: {
                if (op == Operation.SET) {
                    // Short.parseShort accepts -32768 to 32767; other input throws
                    // NumberFormatException, an IllegalArgumentException, which App reports as an
                    // argument error.
                    short th = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
                    System.out.printf("Setting threshold to %d\n", th);
                    ctrl.bse.bpsAlarmSetThreshold(alarmIdx, th).get();

                } else {
                    Response<BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetThreshold(alarmIdx);
                    BpsAlarmValue result = resp.get();
                    System.out.printf("Threshold is %d\n", result.value);
                }
                break;
            }

            case TIMEOUT: {
                if (op == Operation.SET) {
                    short th = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
                    System.out.printf("Setting timeout to %d\n", th);
                    ctrl.bse.bpsAlarmSetTimeout(alarmIdx, th).get();

                } else {
                    Response<BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetTimeout(alarmIdx);
                    BpsAlarmValue result = resp.get();
                    System.out.printf("timeout is %d\n", result.value);
                }
                break;
            }

            case HASFIRED: {
                if (op == Operation.RESET) {
                    ctrl.bse.bpsAlarmResetFired(alarmIdx).get();

                } else {
                    System.out.println("Getting fired state");
                    Response<BpsBooleanState> resp = ctrl.bse.bpsAlarmGetFired(alarmIdx);
                    BpsBooleanState val = resp.get();
                    // With ALL the reply is a single value, printed as 'one has fired' or 'one has
                    // not fired'; zero means not fired.
                    System.out.printf("%s has %sfired\n",
                            (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL") ? "one" : BpsAlarmName.get(alarmIdx)),
                            val.value == 0 ? "not " : "");
                }
                break;
            }

            case FIREDCNT: {
                // ALL fetches every counter in one request and prints them on one line as
                // name:count pairs.
                if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                    Response<BpsAlarmValue[]> resp = ctrl.bse.bpsAlarmsGetAllFiredCnt();
                    for (BpsAlarmValue value : resp.get()) System.out.printf("%s:%d ", BpsAlarmName.get(value.idx), value.value);
                    System.out.println();

                } else {
                    Response<BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetFiredCnt(alarmIdx);
                    BpsAlarmValue val = resp.get();
                    System.out.printf("Fired counter is %d\n", val.value);
                }
                break;
            }

            case MAXCNT: {
                // Reset passes alarmIdx as is, so it covers one alarm or ALL; get with ALL uses
                // the bulk request below.
                if (op == Operation.RESET) {
                    ctrl.bse.bpsAlarmResetMaxCnt(alarmIdx).get();

                } else {
                    if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                        Response<BpsAlarmValue[]> resp = ctrl.bse.bpsAlarmsGetAllMaxCnt();
                        for (BpsAlarmValue value : resp.get()) System.out.printf("%s:%d ", BpsAlarmName.get(value.idx), value.value);
                        System.out.println();

                    } else {
                        Response<BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetMaxCnt(alarmIdx);
                        BpsAlarmValue val = resp.get();
                        System.out.printf("Max counter is %d\n", val.value);
                    }
                }
                break;
            }
        }
    }
}
