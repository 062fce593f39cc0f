/*
 * Implements the bpd.alarm and bps3.alarm subcommands, which get, set or reset alarm registers of
 * one power-supply type over a Control. exec selects the supply type through BpsType.setType and
 * then checks the positional arguments in order: operation, alarm name or ALL, register with its
 * allowed operations, argument count, whether the register applies to the alarm, and whether ALL
 * is allowed. Only after these checks does it make one request on ctrl.bse and print the reply.
 * Any failed check prints a message and returns without contacting the device.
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

public class BpsAlarm extends JSubCommandBase{
    /**
     * Positions of the positional arguments; ordinal() is used as the index into args.
     */
    enum CmdArgs {OPERATION, ALARM, REGISTER, VALUE};
    
    enum Operation {GET, SET, RESET};
    
    /**
     * One table row per register: its name, the operations it accepts and the alarm indices it
     * applies to.
     */
    static class AlarmRegister {
        public enum Register {ENABLED, THRESHOLD, TIMEOUT,
            MAXCNT, HASFIRED, FIREDCNT};
        
        /**
         * Built when AlarmRegister is first used, which in exec comes after BpsType.setType, so
         * validAlarms are computed from the alarm names in force at that point. Only THRESHOLD is
         * built with hasAlarmFlags false.
         */
        static AlarmRegister[] registers = {
            new AlarmRegister(Register.ENABLED,
                new Operation[] {Operation.GET, Operation.SET}, true),
            new AlarmRegister(Register.THRESHOLD,
                new Operation[] {Operation.GET, Operation.SET}, false),
            new AlarmRegister(Register.TIMEOUT,
                new Operation[] {Operation.GET, Operation.SET}, true),
            new AlarmRegister(Register.MAXCNT,
                new Operation[] {Operation.GET, Operation.RESET}, true),
            new AlarmRegister(Register.HASFIRED,
                new Operation[] {Operation.GET, Operation.RESET}, true),
            new AlarmRegister(Register.FIREDCNT,
                new Operation[] {Operation.GET}, true)
        };
        Register register;
        Operation[] operations;
        public ArrayList<Integer> validAlarms = new ArrayList<>();

        public AlarmRegister(Register register, Operation[] operations,
                boolean hasAlarmFlags) {
            this.register = register;
            this.operations = operations;
            // Determine valid alarms for this register
            String[] alarmNames = BpsAlarmName.getAll();
            // Iterate over all alarm flags if they are valid, else stop at the
            // first alarm flag.
            for (int i = 0; i < alarmNames.length &&
                    (hasAlarmFlags || !alarmNames[i].startsWith("FLAG")); ++i) {
                // Indices are positions in getAll(). If the first name starting with FLAG is at
                // index 3, a register built with hasAlarmFlags false gets [0, 1, 2]; with true it
                // gets every index.
                validAlarms.add(i);
            }
        }

        /**
         * Returns the row whose register matches name and whose operations include op, or null.
         * Only the first dash is removed, and only when it is not the leading character, so
         * max-cnt becomes MAXCNT while a name with two dashes matches nothing.
         */
        public static AlarmRegister get(String name, Operation op) {
            // Remove dash, so both time-out and timeout are accepted
            StringBuilder sb = new StringBuilder(name.toUpperCase());
            int idx = sb.indexOf("-");
            if (idx > 0)
                sb.deleteCharAt(idx);

            name = sb.toString();
            for (AlarmRegister r: registers) {
                if (name.equals(r.register.toString())) {
                    for (Operation o: r.operations) {
                        if (o == op) return r;
                    }
                }
            }
            // Also returned when the register exists but does not accept op, e.g. set fired-cnt.
            return null;
        }
    }
    
    /**
     * Receives JCommander's unnamed positional arguments, which exec reads by CmdArgs position.
     */
    @Parameter(description = "<get|set|reset> <alarm-name|ALL> "
            + "<enabled|threshold|time-out|has-fired|fired-cnt|max-cnt> "
            + "[<value>]")
    public List<String> args = new ArrayList<>();
    
    String psName;
    public BpsAlarm(String psName) {
        // The command name is the lower-cased supply name plus .alarm; App uses it as the map key.
        super(psName.toLowerCase() + ".alarm");
        this.psName = psName;
    }
    
    @Override
    public String description() {
        return String.format("Set/Get %s alarms", psName.toLowerCase());
    }

    @Override
    public void printHelp() {
        super.printHelp();
	BpsType bpsType = BpsAlarmName.bpsType;
        // The type is set before getAll so the listed names are those of this supply.
        BpsType.setType(psName);
        System.out.print("Alarm names: ");
        for (String name: BpsAlarmName.getAll()) {
            System.out.print(name + " ");
        }
        System.out.println();
    }
    
    @Override
    public void exec(Control ctrl) throws Exception {
        // Fewer than three arguments shows help. Extra arguments are rejected by the count checks
        // further down.
        if (args.size() < 3) {
            printHelp();
            return;
        }

	// Set proper BPS type
        BpsType bpsType = BpsAlarmName.bpsType;
        BpsType.setType(psName);
        
        // Determine operation
        Operation op;
        // The token is lower-cased first, so matching ignores case.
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
        // GET and RESET need exactly three arguments. SET passes here with three or more and is
        // held to exactly four further down.
        if ((op != Operation.GET && op != Operation.RESET) || 
                args.size() == 3) {
            // Determine alarm
            String alarmName = args.get(CmdArgs.ALARM.ordinal()).toUpperCase();
            // alarm-name == ALL will translate to a local constant
            int alarmIdx = BpsAlarmName.getAlarmIdx(
                    alarmName.equals("ALL") ? "ALARMS_ALL" : alarmName);
            // -1 marks a name unknown to BpsAlarmName; ALL is looked up as ALARMS_ALL.
            if (alarmIdx == -1) {
                System.out.printf("Undefined alarm: %s\n", alarmName);
                return;
            }
            // Determine register
            String registerName = args.get(CmdArgs.REGISTER.ordinal());
            AlarmRegister reg = AlarmRegister.get(registerName, op);
            if (reg == null) {
                System.out.println("Illegal register and/or operation");
                return;
            }

            // Check for correct number of arguments
            if ((op == Operation.SET) && args.size() != 4) {
                System.out.println("set expects an extra argument");
                return;
            }

            // See if this register exists for this particular alarm flag
            if (alarmIdx != BpsAlarmName.getAlarmIdx("ALARMS_ALL") &&
                !reg.validAlarms.contains(alarmIdx)) {
                // Only THRESHOLD has a shortened validAlarms list, so this refuses threshold for
                // any alarm from the first FLAG name onward.
                System.out.printf("%s not valid for %s\n", 
                    registerName, alarmName);
                return;
            }
            // See if the alarms=ALL is allowed for this register & operation
            if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL") && !(
                (reg.register == AlarmRegister.Register.MAXCNT && 
                    (op == Operation.RESET || op == Operation.GET)) ||
                (reg.register == AlarmRegister.Register.HASFIRED &&
                    op != Operation.SET) ||
                (reg.register == AlarmRegister.Register.ENABLED &&
                    op == Operation.GET) ||
                (reg.register == AlarmRegister.Register.FIREDCNT &&
                    op == Operation.GET)))
            {
                // This refuses ALL for THRESHOLD and TIMEOUT and for set enabled. It allows get
                // and reset for max-cnt and has-fired, and get for enabled and fired-cnt.
                System.out.println("alarms=ALL not valid for operation");
                return;
            }

            // Handle operation
            switch (reg.register) {
                case ENABLED:
                    // With ALL, which only get can reach, one request returns every alarm's state,
                    // printed as name:state.
                    if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                        // Get all enabled states
                        Response<BpsAlarmState[]> resp =
                                ctrl.bse.bpsAlarmsGetAllEnabled();
                        for (BpsAlarmState state: resp.get()) {
                            System.out.printf("%s:%s\n",
                                BpsAlarmName.get(state.idx),
                                state);
                        }
                    }
                    else {
                        // DISABLED doubles as the value for OFF; on get no state is sent at all.
                        BpsAlarmState.State state =
                                BpsAlarmState.State.DISABLED;
                        if (op == Operation.SET) {
                            switch (args.get(CmdArgs.VALUE.ordinal()).
                                    toUpperCase()) {
                                case "ON":
                                    state = BpsAlarmState.State.ENABLED;
                                    break;
                                case "OFF":
                                    break;
                                default:
                                    System.out.println("'on' or 'off' expected");
                                    return;
                            }
                        }
                        // For get, null is passed in place of a state; the returned state is
                        // printed either way.
                        BpsAlarmState alarmState = ctrl.bse.bpsAlarmEnableCmd(
                            alarmIdx, op == Operation.SET ? state : null).get();
                        System.out.printf("Alarm %s is %s\n", alarmName, alarmState);
                    }
                    break;
                case THRESHOLD:
                    if (op == Operation.SET) {
                        int th = Integer.parseInt(
                                args.get(CmdArgs.VALUE.ordinal()));
                        if (th < 0) {
                            System.out.println("Negative value is invalid");
                            return;
                        }
                        // Values up to 65535 fit in 16 bits, and the short cast keeps those bits:
                        // 40000 is passed as -25536 with the same bit pattern.
                        if (th > 0xFFFF) {
                            System.out.println("value over 65535");
                            return;
                        }
                        System.out.printf("Setting threshold to %d\n", th);
                        ctrl.bse.bpsAlarmSetThreshold(
                            alarmIdx, (short) th).get();
                    }
                    else {
                        Response<BpsAlarmValue> resp =
                                ctrl.bse.bpsAlarmGetThreshold(alarmIdx);
                        BpsAlarmValue result = resp.get();
                        System.out.printf("Threshold is %d\n", result.value);
                    }
                    break;
                case TIMEOUT:
                    if (op == Operation.SET) {
                        int th = Integer.parseInt(
                                args.get(CmdArgs.VALUE.ordinal()));
                        if (th < 0) {
                            System.out.println("Negative value is invalid");
                            return;
                        }
                        if (th > 0xFFFF) {
                            System.out.println("value over 65535");
                            return;
                        }
                        System.out.printf("Setting timeout to %d\n", th);
                        // Same range check and 16-bit cast as for the threshold.
                        ctrl.bse.bpsAlarmSetTimeout(
                            alarmIdx, (short) th).get();
                    }
                    else {
                        Response<BpsAlarmValue> resp =
                                ctrl.bse.bpsAlarmGetTimeout(alarmIdx);
                        BpsAlarmValue result = resp.get();
                        System.out.printf("timeout is %d\n", result.value);
                    }
                    break;
                case HASFIRED:
                    if (op == Operation.RESET) {
                        // Nothing is printed on success; the index may be a single alarm or
                        // ALARMS_ALL.
                        ctrl.bse.bpsAlarmResetFired(alarmIdx).get();
                    }
                    else {
                        System.out.println("Getting fired state");
                        Response<BpsBooleanState> resp =
                                ctrl.bse.bpsAlarmGetFired(alarmIdx);
                        BpsBooleanState val = resp.get();
                        // With ALL the reply is a single flag, worded as whether one alarm has
                        // fired; value 0 means not fired.
                        System.out.printf("%s has %sfired\n",
                            alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL") ?
                                "one" : BpsAlarmName.get(alarmIdx),
                            val.value == 0 ? "not " : "");
                    }
                    break;
                case FIREDCNT:
                    if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                        // get firedcnt counters
                        Response<BpsAlarmValue[]> resp =
                            ctrl.bse.bpsAlarmsGetAllFiredCnt();
                        for (BpsAlarmValue value: resp.get()) {
                            System.out.printf("%s:%d\n",
                                BpsAlarmName.get(value.idx),
                                value.value);
                        }
                    }
                    else {
                        // get firedcnt counter of single alarm
                        Response<BpsAlarmValue> resp =
                            ctrl.bse.bpsAlarmGetFiredCnt(alarmIdx);
                        BpsAlarmValue val = resp.get();
                        System.out.printf("Fired counter is %d\n",
                            val.value);
                    }
                    break;
                case MAXCNT:
                    if (op == Operation.RESET) {
                        // Reset max counters (supplies alarmIdx or ALARMS_ALL)
                        ctrl.bse.bpsAlarmResetMaxCnt(alarmIdx).get();
                    }
                    else {
                        if (alarmIdx == BpsAlarmName.getAlarmIdx("ALARMS_ALL")) {
                            // get all max counters
                            Response<BpsAlarmValue[]> resp =
                                ctrl.bse.bpsAlarmsGetAllMaxCnt();
                            for (BpsAlarmValue value: resp.get()) {
                                System.out.printf("%s:%d\n",
                                    BpsAlarmName.get(value.idx),
                                    value.value);
                            }
                        }
                        else {
                            // get max counter of a single alarm
                            Response<BpsAlarmValue> resp =
                                ctrl.bse.bpsAlarmGetMaxCnt(alarmIdx);
                            BpsAlarmValue val = resp.get();
                            System.out.printf("Max counter is %d\n",
                                val.value);
                        }
                    }
                    break;
            }
        }
        else {
            // Reached by get or reset given more than three arguments.
            System.out.println("Unexpected number of arguments");
        }
    }         
}
