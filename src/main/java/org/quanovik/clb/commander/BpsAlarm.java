/*
 * Sub-command that reads, sets or resets the registers of BPS alarms on the remote device through
 * ctrl.bse. exec checks the positional words in order: operation, alarm name or ALL, register, and
 * optional value. Each check prints a message and returns on failure. The AlarmRegister table
 * decides which operations each register accepts and which alarm indices it applies to. exec then
 * blocks on the matching ctrl.bse response and prints the result.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.remote.CmdBase;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.Response;

public class BpsAlarm extends JSubCommandBase {

	/**
	 * Command line arguments/operation
	 */
	enum CmdArgs {
		OPERATION,
		ALARM,
		REGISTER,
		VALUE,
	}
	enum Operation {
		GET,
		SET,
		RESET,
	}

	/**
	 * Registers with supported operations
	 */
	static class AlarmRegister {
		/**
		 * Supported BPS alarm registers
		 */
		public enum Register {
			ENABLED,
			THRESHOLD,
			TIMEOUT,
			MAXCNT,
			HASFIRED,
			FIREDCNT,
		}

		/**
		 * Lookup table searched by get(). THRESHOLD is the only register limited to alarms before
		 * the first FLAG name, and SET is offered only on ENABLED, THRESHOLD and TIMEOUT.
		 */
		static AlarmRegister registers[] = {
			new AlarmRegister(Register.ENABLED, new Operation[] {Operation.GET, Operation.SET}, true),
			new AlarmRegister(Register.THRESHOLD, new Operation[] {Operation.GET, Operation.SET}, false),
			new AlarmRegister(Register.TIMEOUT, new Operation[] {Operation.GET, Operation.SET}, true),
			new AlarmRegister(Register.MAXCNT, new Operation[] {Operation.GET, Operation.RESET}, true),
			new AlarmRegister(Register.HASFIRED, new Operation[] {Operation.GET, Operation.RESET}, true),
			new AlarmRegister(Register.FIREDCNT, new Operation[] {Operation.GET, Operation.RESET}, true)
		};

		Register register;
		Operation operations[];
		/**
		 * Indices into CmdBase.BpsAlarmName.ALARMS that this register accepts; exec checks a
		 * single alarm name against this list.
		 */
		public ArrayList<Integer> validAlarms;

		/**
		 * Create register with allowed operations and valid alarm indices,
		 * either all alarms or only those before the first alarm flag
		 *
		 * @param register Register type
		 * @param operations Supported operations on this register
		 * @param hasAlarmFlags Whether the register is valid for alarm flags
		 */
		public AlarmRegister(Register register, Operation[] operations, boolean hasAlarmFlags) {
			this.validAlarms = new ArrayList<Integer>();
			this.register = register;
			this.operations = operations;
			// The loop stops at the first name starting with FLAG, so any names after it are left
			// out too. For example, names A, B, FLAGX, C give [0, 1] when hasAlarmFlags is false
			// and [0, 1, 2, 3] when it is true.
			for (int i = 0; i < CmdBase.BpsAlarmName.ALARMS.length; i++) {
				if (!hasAlarmFlags && CmdBase.BpsAlarmName.ALARMS[i].startsWith("FLAG"))
					break;
				
				validAlarms.add(i);
			}
		}

		/**
		 * Get register matching <name> and <op>
		 *
		 * @param name Register name case insensitive
		 * @param op Operation expected
		 * @return register or null if no register matching name and op
		 */
		public static AlarmRegister get(String name, Operation op) {
			// The name is uppercased, and its first hyphen is dropped unless it is the first
			// character, so 'time-out' matches TIMEOUT and 'has-fired' matches HASFIRED.
			StringBuilder sb = new StringBuilder(name.toUpperCase());
			int idx = sb.indexOf("-");
			if (idx > 0)
				sb.deleteCharAt(idx);
			name = sb.toString();

			// A name that matches a register whose operations do not include op also yields null,
			// e.g. 'threshold' with RESET.
			for (AlarmRegister r: registers) {
				if (name.equals(r.register.toString())) {
					for (Operation o: r.operations)
						if (o == op)
							return r;
				}
			}

			return null;
		}
	}

	@Parameter(description = "<get|set|reset> <alarm-name|ALL> " +
			 "<enabled|threshold|time-out|has-fired|fired-cnt|max-cnt> " +
			 "[<value>]")
	public List<String> args = new ArrayList<String>();

	public BpsAlarm() {
	 	super("bps.alarm");
	}

	@Override
	public void printHelp() {
		super.printHelp();
		System.out.print("Alarm names: ");
		for(String name: CmdBase.BpsAlarmName.ALARMS)
			System.out.print(name + " ");
		System.out.println();
	}

	@Override
	public void exec(Control ctrl) throws Exception {
		// Fewer than three words cannot name an operation, an alarm and a register.
		if (args.size() < 3) {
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

		// Because && binds tighter than ||, GET and RESET need exactly three words, and SET needs
		// four, the fourth being the value.
		if ((op == Operation.GET || op == Operation.RESET) && args.size() != 3||
			(op == Operation.SET && args.size() != 4)) {
			System.out.println("Unexpected number of arguments");
			return;
		}

		String alarmName = args.get(CmdArgs.ALARM.ordinal()).toUpperCase();
		// ALL maps to the ALARMS_ALL index. A -1 from getAlarmIdx is treated as an unknown name.
		int alarmIdx = alarmName.equals("ALL")?
			CmdBase.BpsAlarmName.ALARMS_ALL:CmdBase.BpsAlarmName.getAlarmIdx(alarmName);
		if (alarmIdx == -1) {
			System.out.printf("Undefined alarm: %s\n", alarmName);
			return;
		}

		String registerName = args.get(CmdArgs.REGISTER.ordinal());
		AlarmRegister reg = AlarmRegister.get(registerName, op);
		if (reg == null) {
			System.out.println("Illegal register and/or operation");
			return;
		}
		// A single alarm must be in the register's validAlarms. ALL is allowed only for RESET of
		// max-cnt, GET or RESET of has-fired, and GET of fired-cnt, max-cnt or enabled, so 'set
		// ALL threshold 5' is rejected.
		if (alarmIdx!=CmdBase.BpsAlarmName.ALARMS_ALL && !reg.validAlarms.contains(alarmIdx)) {
			System.out.printf("%s not valid for %s\n", registerName, alarmName);
			return;
		} else if (
			alarmIdx==CmdBase.BpsAlarmName.ALARMS_ALL &&
			!(op==Operation.RESET && reg.register==AlarmRegister.Register.MAXCNT) &&
			reg.register !=AlarmRegister.Register.HASFIRED &&
			!(op==Operation.GET && 
			 (reg.register==AlarmRegister.Register.FIREDCNT ||
			 reg.register==AlarmRegister.Register.MAXCNT ||
			 reg.register==AlarmRegister.Register.ENABLED)
			 )) {
			System.out.println("alarms=ALL not valid for operation");
			return;
		}

		switch (reg.register) {
			case ENABLED: {
				if (alarmIdx == CmdBase.BpsAlarmName.ALARMS_ALL) {
					// Each returned state carries its own idx, which is used to print the alarm
					// name next to it.
					Response<CmdBase.BpsAlarmState[]> resp = ctrl.bse.bpsAlarmsGetAllEnabled();
					for (CmdBase.BpsAlarmState state : resp.get()) {
						System.out.printf("%s:%s ", CmdBase.BpsAlarmName.ALARMS[state.idx], state);
					}
					System.out.println();
				} else {
					// DISABLED is the default, so 'off' needs no assignment. For GET the state is
					// not sent at all, because null is passed instead.
					CmdBase.BpsAlarmState.State state = CmdBase.BpsAlarmState.State.DISABLED;
					if (op == Operation.SET) {
						switch (args.get(CmdArgs.VALUE.ordinal()).toUpperCase()) {
							case "ON":
								state = CmdBase.BpsAlarmState.State.ENABLED;
								break;
							case "OFF":
								break;
							default:
								System.out.println("'on' or 'off' expected");
								return;
						}
					}

					CmdBase.BpsAlarmState alarmState = ctrl.bse.bpsAlarmEnableCmd(alarmIdx,op==Operation.SET?state:null).get();
					System.out.printf("Alarm %s is %s\n", alarmName, alarmState);
				}
				break;
			}

			case THRESHOLD: {
				if (op == Operation.SET) { 		// SET
					// Short.parseShort rejects non-numeric text and values outside -32768..32767
					// with NumberFormatException, which App reports as an argument error.
					short th = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
					System.out.printf("Setting threshold to %d\n", th);
					ctrl.bse.bpsAlarmSetThreshold(alarmIdx, th).get();
				} else {						// GET
					Response<CmdBase.BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetThreshold(alarmIdx);
					CmdBase.BpsAlarmValue result = resp.get();
					System.out.printf("Threshold is %d\n", result.value);
				}
				break;
			}

			case TIMEOUT: {
				if (op == Operation.SET) {		// SET
					short th = Short.parseShort(args.get(CmdArgs.VALUE.ordinal()));
					System.out.printf("Setting timeout to %d\n", th);
					ctrl.bse.bpsAlarmSetTimeout(alarmIdx, th).get();
				} else {						// GET
					Response<CmdBase.BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetTimeout(alarmIdx);
					CmdBase.BpsAlarmValue result = resp.get();
					System.out.printf("timeout is %d\n", result.value);
				}
				break;
			}

			case HASFIRED: {
				if (op == Operation.RESET) {
					ctrl.bse.bpsAlarmResetFired(alarmIdx).get();
				} else {
					System.out.printf("Getting fired state\n");
					Response<CmdBase.BpsBooleanState> resp = ctrl.bse.bpsAlarmGetFired(alarmIdx);
					CmdBase.BpsBooleanState val = resp.get();
					// With ALL a single state comes back, so the output reads 'one has fired' or
					// 'one has not fired'.
					System.out.printf("%s has %sfired\n",
						(alarmIdx == CmdBase.BpsAlarmName.ALARMS_ALL)?"one":CmdBase.BpsAlarmName.ALARMS[alarmIdx],
						val.value == 0 ? "not " : "");
				}
				break;
			}

			case FIREDCNT: {
				// ALL reaches this branch only with GET, since RESET of fired-cnt with ALL was
				// rejected above.
				if (alarmIdx == CmdBase.BpsAlarmName.ALARMS_ALL) {
					Response<CmdBase.BpsAlarmValue[]> resp = ctrl.bse.bpsAlarmsGetAllFiredCnt();
					for (CmdBase.BpsAlarmValue value : resp.get()) {
						System.out.printf("%s:%d ", CmdBase.BpsAlarmName.ALARMS[value.idx], value.value);
					}
					System.out.println();
				} else {
					Response<CmdBase.BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetFiredCnt(alarmIdx);
					CmdBase.BpsAlarmValue val = resp.get();
					System.out.printf("Fired counter is %d\n", val.value);
				}
				break;
			}

			case MAXCNT: {
				if (op == Operation.RESET) {
					// ALARMS_ALL is passed straight through here, as the ALL check above permits
					// it for this reset.
					ctrl.bse.bpsAlarmResetMaxCnt(alarmIdx).get();
				} else {
					if (alarmIdx == CmdBase.BpsAlarmName.ALARMS_ALL) {
						Response<CmdBase.BpsAlarmValue[]> resp = ctrl.bse.bpsAlarmsGetAllMaxCnt();
						for (CmdBase.BpsAlarmValue value : resp.get()) {
							System.out.printf("%s:%d ", CmdBase.BpsAlarmName.ALARMS[value.idx], value.value);
						}
						System.out.println();
					} else {
						Response<CmdBase.BpsAlarmValue> resp = ctrl.bse.bpsAlarmGetMaxCnt(alarmIdx);
						CmdBase.BpsAlarmValue val = resp.get();
						System.out.printf("Max counter is %d\n", val.value);
					}
				}
				break;
			}
		}
	}
}
