/*
 * Sends remote commands for the base unit and decodes their replies. Each method packs its
 * arguments into a MessageWriter and posts them under a MsgTypes code through the msg processor
 * and ctl control inherited from CommandGroup. It returns a Response, and some calls attach a
 * MessageDecoder that turns the reply bytes into a typed value. BPS switch and alarm indices are
 * zero-based here but sent one-based on the wire, and reply decoders subtract one again. The
 * nested state and value classes hold those decoded replies, and the SWITCHES and ALARMS arrays
 * map names to those zero-based indices.
 */
package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;

@SuppressWarnings({"PublicConstructor"})
public class CmdBase extends Control.CommandGroup {
    
    // Package-private, so instances come from inside this package; ctl and msg are stored by
    // CommandGroup and used by every method below.
    CmdBase(Control ctl, MessageProcessor msg) {
        super(ctl, msg);
    }

    // Posts the message type with no payload and no decoder.
    public Response<Void> configure() {
        return msg.postCommand(MsgTypes.MSG_BSE_CONFIGURE, null, null, ctl);
    }
    public Response<Void> reset() {
        return msg.postCommand(MsgTypes.MSG_BSE_RESET, null, null, ctl);
    }
    
    // The payload is the command code written as a single I8 value.
    public Response<Void> lblCmd(int cmd) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(cmd);
        return msg.postCommand(MsgTypes.MSG_BSE_LBL_CMD, mw, null, ctl);
    }
    
    

    // Result codes of BPS/DB communication
        public static enum BpsComResult {
        /**
         * RESULT_OK has ordinal 0 and the error codes follow in declaration order, so inserting or
         * reordering constants changes their ordinals.
         */
        RESULT_OK,    
        
        TIMEOUT,                      // Timeout of the complete BPS command
        SOF_NOT_FOUND,                // StartOfFrame not found
        OUT_OF_BOUNDS,                // Frame is bigger than maximum BPS frame size
        INVALID_ADDRESS,              // BPS Address is not valid (response)
        UNEXPECTED_RESPONSE_CODE,     // Unexpected BPS response code (checksum of response was valid)
        INVALID_HEX_CHAR,             // Non-hex caracter in BPS response
        CHECKUM_FAILED,               // CheckSum missmatch (Calculated by us, not the one in BPS answer)
        EOF_NOT_FOUND,                // EndOfFrame character not found (Probably missed part of response due to earlier error. Report problem)
        UNEXPECTED_LENGTH             // Unexpected response length
        
    }
        
    // Linear, case-sensitive search that returns the position of the first equal entry, or -1 if
    // none matches; with duplicates the first wins. For example, "12V" in SWITCHES gives 2.
    private static int getItemIdx(String name, String[] items) {
        int i = 0;
        for (String s: items) {
            if (s.equals(name)) {
                return i;
            }
            i++;
        }
        return -1;
    }
    
    // Holds a zero-based index and the raw state byte; the subclasses treat 0 as off or disabled
    // and any other byte as on or enabled.
    public static class BpsBooleanState {
        public int idx = 0;
        public byte value;

        public BpsBooleanState(int idx, byte value) {
            this.idx = idx;
            this.value = value;
        }
        
        /**
         * The reply must be exactly two bytes, an unsigned index then a signed state byte; any
         * other size throws MessageException. Wire index 1 becomes idx 0, so a wire 0 would give
         * -1.
         */
        private BpsBooleanState(MessageReader mr) {
            if (mr.available() != 2) {
                throw new MessageException("Unexpected message size");
            }
            idx = mr.readU8() - 1;
            value = mr.readI8();
        }
    }    
    public static class BpsSwitchState extends BpsBooleanState {
        public static enum State {
            OFF, ON
        };
        /**
         * Array order fixes each switch's index: "LBL" is idx 3 and goes out on the wire as 4.
         */
        public static String[] SWITCHES = {"VEOC_RETURN", "VEOC_DIRECT", "12V", "LBL", "HYDRO", "GLRA", "GRLB", "PWB"};
        
        private BpsSwitchState(MessageReader mr) {
            super(mr);
        }
        public static int getSwitchIdx(String name) {
            return getItemIdx(name, SWITCHES);
        }
        public State getState() {
            // Only a zero byte maps to OFF; 1, -1 or any other value reads as ON.
            return (value == 0) ? State.OFF : State.ON;
        }
        @Override
        public String toString() {
            return getState().toString();
        }
    }
    
    // Passes a null state, so the payload's second byte is 2 rather than a state ordinal.
    public Response<BpsSwitchState> bpsSwitchCmd(int switchIdx) {
        return bpsSwitchCmd(switchIdx, null);
    }
    
    // The payload is two bytes: switchIdx + 1, then the state ordinal (OFF 0, ON 1) or 2 when
    // state is null. For example, bpsSwitchCmd(3, ON) sends 4, 1. The reply is decoded into a
    // BpsSwitchState under the two-byte size rule.
    public Response<BpsSwitchState> bpsSwitchCmd(int switchIdx, BpsSwitchState.State state) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(switchIdx+1);
        if (state != null) {
            mw.writeI8(state.ordinal());
        } else {
            mw.writeI8(2);
        }
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SWITCH_CMDRPLY, mw, new MessageDecoder<BpsSwitchState>() {
            public BpsSwitchState decodeMessage(MessageReader mr) {
                return new BpsSwitchState(mr);
            }
        }, ctl);
    }
    
    
    public static class BpsAlarmName {
        //Alarm names, indexed by alarm identification number
        public static String[] ALARMS = {
            "SLOW_MON_VEOC_RTN_I",
            "FAST_MON_VEOC_RTN_I",
            "SLOW_MON_VEOC_FWR_I",
            "FAST_MON_VEOC_FWR_I",
            "SLOW_MON_HYDRO_I",
            "FAST_MON_HYDRO_I",
            "SLOW_MON_LBL_I",
            "FAST_MON_LBL_I",
            "FLAG_DUL_ALARMPOS1",
            "FLAG_DUL_ALARMPOS2",
            "FLAG_DUL_ALARMNEG1",
            "FLAG_DUL_ALARMNEG2",
            "FLAG_HYDRO_PWR_FAULT",
            "FLAG_LBL_PWR_FAULT",
        };
        /**
         * Evaluated once when the class initialises, and equals the 14 names listed above.
         */
        public static final int ALARMS_ALL = ALARMS.length;
        /**
         * Maps a name to its ALARMS position, or -1 if it is not listed; "FLAG_LBL_PWR_FAULT"
         * gives 13.
         */
        public static int getAlarmIdx(String name) {
            return getItemIdx(name, ALARMS);
        }
    }
    public static class BpsAlarmState extends BpsBooleanState {
        public static enum State {
            DISABLED, ENABLED
        }

        /**
         * Stores true as 1 and false as 0, so getState gives back ENABLED or DISABLED.
         */
        public BpsAlarmState(int idx, boolean enabled) {
            super(idx, enabled ? (byte) 1 : (byte) 0);
        }
        
        private BpsAlarmState(MessageReader mr) {
            super(mr);
        }
        public State getState() {
            return (value == 0) ? State.DISABLED : State.ENABLED;
        }
        @Override
        public String toString() {
            return getState().toString();
        }
    }
    public static class BpsAlarmValue extends BpsAlarmName {
        /**
         * Zero-based alarm index, matching positions in ALARMS.
         */
        public int idx;
        /**
         * When decoded from a reply this holds the 16-bit value as 0..65535, never negative.
         */
        public int value;

        public BpsAlarmValue(int idx, int value) {
            this.idx = idx;
            this.value = value;
        }

        /**
         * A reply must be exactly three bytes: an index, then a 16-bit value. The index on the wire
         * is one-based, so 1 becomes idx 0, as in BpsBooleanState.
         */
        private BpsAlarmValue(MessageReader mr) {
            if (mr.available() != 3) {
                throw new MessageException("Unexpected message size");
            }
            idx = mr.readU8() - 1;
            // After the mask on the next line, a negative reading such as -1 becomes 65535.
            value = mr.readI16();
            value = value & 0xffff; //All timeouts and max values from BPS are treated as U16
        }
    }
    
    public Response<BpsAlarmState> bpsAlarmEnableCmd(int alarmIdx) {
        return bpsAlarmEnableCmd(alarmIdx, null);
    }
    
    // Same layout as the switch command: alarmIdx + 1, then DISABLED 0, ENABLED 1, or 2 when state
    // is null.
    public Response<BpsAlarmState> bpsAlarmEnableCmd(int alarmIdx, BpsAlarmState.State state) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        if (state != null) {
            mw.writeI8(state.ordinal());
        } else {
            mw.writeI8(2);
        }
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_ALARM_EN_CMDRPLY, mw, new MessageDecoder<BpsAlarmState>() {
            public BpsAlarmState decodeMessage(MessageReader mr) {
                return new BpsAlarmState(mr);
            }
        }, ctl);
    }
    
    // The payload is alarmIdx + 1 then a 16-bit value. Thresholds above 32767 must be passed as
    // the wrapped short: 40000 becomes (short) -25536, which the getter masks back to 40000.
    public Response<Void> bpsAlarmSetThreshold(int alarmIdx, short value) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        mw.writeI16(value);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SET_ALARM_TH_CMD, mw, null, ctl);
    }
    
    // The reply is decoded by the three-byte BpsAlarmValue reader, so idx comes back zero-based
    // and the value unsigned.
    public Response<BpsAlarmValue> bpsAlarmGetThreshold(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_ALARM_TH_CMDRPLY, mw, new MessageDecoder<BpsAlarmValue>() {
            public BpsAlarmValue decodeMessage(MessageReader mr) {
                return new BpsAlarmValue(mr);
            }
        }, ctl);
    }
    
    // Same payload layout as bpsAlarmSetThreshold, with the same wrapping for values above 32767.
    public Response<Void> bpsAlarmSetTimeout(int alarmIdx, short value) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        mw.writeI16(value);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SET_ALARM_TO_CMD, mw, null, ctl);
    }
    
    // Reads back a timeout in the same three-byte reply format as the threshold getter.
    public Response<BpsAlarmValue> bpsAlarmGetTimeout(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_ALARM_TO_CMDRPLY, mw, new MessageDecoder<BpsAlarmValue>() {
            public BpsAlarmValue decodeMessage(MessageReader mr) {
                return new BpsAlarmValue(mr);
            }
        }, ctl);
    }

    // Reply format and decoding are the same as the threshold and timeout getters.
    public Response<BpsAlarmValue> bpsAlarmGetMaxCnt(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_ALARM_MAXCNT_CMDRPLY, mw, new MessageDecoder<BpsAlarmValue>() {
            public BpsAlarmValue decodeMessage(MessageReader mr) {
                return new BpsAlarmValue(mr);
            }
        }, ctl);
    }
    
    // Sends only the one-based alarm index, with no decoder.
    public Response<Void> bpsAlarmResetMaxCnt(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_RESET_ALARM_MAXCNT_CMD, mw, null, ctl);
    }
    
    // Decoded as a plain BpsBooleanState: a nonzero value byte means the alarm has fired.
    public Response<BpsBooleanState> bpsAlarmGetFired(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_ALARM_FIRED_CMDRPLY, mw, new MessageDecoder<BpsBooleanState>() {
            public BpsBooleanState decodeMessage(MessageReader mr) {
                return new BpsBooleanState(mr);
            }
        }, ctl);
    }
    
    // Sends only the one-based alarm index, with no decoder.
    public Response<Void> bpsAlarmResetFired(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_RESET_ALARM_FIRED_CMD, mw, null, ctl);
    }
    
    // Decodes the count with the same three-byte BpsAlarmValue reader as the other getters.
    public Response<BpsAlarmValue> bpsAlarmGetFiredCnt(int alarmIdx) {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(alarmIdx + 1);
        
        return msg.postCommand(MsgTypes.MSG_BSE_BSP_GET_ALARM_FIREDCNT_CMDRPLY, mw, new MessageDecoder<BpsAlarmValue>() {
            public BpsAlarmValue decodeMessage(MessageReader mr) {
                return new BpsAlarmValue(mr);
            }
        }, ctl);
    }
    
    //Bitmask for all alarms, LSB = first one
    public Response<BpsAlarmState[]> bpsAlarmsGetAllEnabled() {
        // Bit n of the 16-bit mask gives alarm n's state, and only the low 14 bits are examined.
        // Mask 0x0005 yields alarms 0 and 2 enabled and the rest disabled. Because idx stays below
        // 14, a negative short does not change the result of the shift and mask.
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GETALL_ALARM_EN_CMDRPLY, null, new MessageDecoder<BpsAlarmState[]>() {
            public BpsAlarmState[] decodeMessage(MessageReader mr) {
                short mask = mr.readI16();
                // The array size follows ALARMS, so adding a name to ALARMS makes the decoder read
                // one more bit.
                BpsAlarmState[] states = new BpsAlarmState[BpsAlarmName.ALARMS.length];
                for (int idx = 0; idx < states.length; ++idx) {
                    states[idx] = new BpsAlarmState(idx, (mask >> idx & 1) != 0);
                }
                return states;
            }
        }, ctl);
    }
    
    
    // Reads one U16 per alarm, in ALARMS order, with no index bytes in between; for 14 alarms that
    // is 28 bytes.
    public Response<BpsAlarmValue[]> bpsAlarmsGetAllMaxCnt() {
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GETALL_ALARM_MAXCNT_CMDRPLY, null, new MessageDecoder<BpsAlarmValue[]>() {
            public BpsAlarmValue[] decodeMessage(MessageReader mr) {
                BpsAlarmValue[] values = new BpsAlarmValue[BpsAlarmName.ALARMS.length];
                for (int idx = 0; idx < values.length; ++idx) {
                    values[idx] = new BpsAlarmValue(idx, mr.readU16());
                }
                return values;
            }
        }, ctl);
     }
    
    
    // Decodes the same way as bpsAlarmsGetAllMaxCnt: one U16 per alarm in ALARMS order.
    public Response<BpsAlarmValue[]> bpsAlarmsGetAllFiredCnt() {
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GETALL_ALARM_FIREDCNT_CMDRPLY, null, new MessageDecoder<BpsAlarmValue[]>() {
            public BpsAlarmValue[] decodeMessage(MessageReader mr) {
                BpsAlarmValue[] values = new BpsAlarmValue[BpsAlarmName.ALARMS.length];
                for (int idx = 0; idx < values.length; ++idx) {
                    values[idx] = new BpsAlarmValue(idx, mr.readU16());
                }
                return values;
            }
        }, ctl);
    }
    
    
    // The no-argument form sends the byte 2 instead of a boolean, under the same message type as
    // the setter. The reply is still decoded as a Boolean.
    public Response<Boolean> bpsRescueEnableCmd() {
        MessageWriter mw = new MessageWriter();
        mw.writeI8(2);
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SET_RESCUE_ENABLED_CMD, mw, StdDecoders.BOOL, ctl);
    }
    
    // The state is written with writeBoolean, and the reply is decoded with the standard boolean
    // decoder.
    public Response<Boolean> bpsRescueEnableCmd(boolean state) {
        MessageWriter mw = new MessageWriter();
        mw.writeBoolean(state);
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SET_RESCUE_ENABLED_CMD, mw, StdDecoders.BOOL, ctl);
    }
    
    public Response<Boolean> bpsRescueGetStatus() {
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_RESCUE_STATUS_CMDRPLY, null, StdDecoders.BOOL, ctl);
    }
    
    public Response<Void> bpsRescueResetFired() {
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_RESET_RESCUE_CMD, null, null, ctl);
    }
    
    // The timeout goes out as a signed 16-bit value, and the reply uses the VOID decoder rather
    // than null.
    public Response<Void> bpsSetRescueTo(short to) {
        MessageWriter mw = new MessageWriter();
        mw.writeI16(to);
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_SET_RECUE_TO_CMD, mw, StdDecoders.VOID, ctl);
    }
    
    // The reply is decoded as a signed 16-bit Short.
    public Response<Short> bpsGetRescueTo() {
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_GET_RECUE_TO_CMDRPLY, null, StdDecoders.I16, ctl);
    }
    
    // The reply is decoded with STRING_LINIENT, whereas dbgEdfaCmdReply uses STRING under a
    // different message type.
    public Response<String> dbgEdfaCmd(String cmd) {
        MessageWriter mw = new MessageWriter();
        mw.writeString(cmd);
        return msg.postCommand(MsgTypes.MSG_BSE_EDFA_DBG_CMD, mw, StdDecoders.STRING_LINIENT, ctl);
    }

    public static class BpsReply {
        // cmd and rpl come from the two bytes following the reply data;
        // if they are not present, cmd=-1, rpl=-1
        public final int cmd; 
        public final int rpl;
    
        /**
         * The response bytes, whose count is given by the reply's leading length byte.
         */
        public final byte[] data;
        
        private BpsReply(int cmd, int rpl, byte[] data) {
            this.cmd = cmd;
            this.rpl = rpl;
            this.data = data;
        }
    }
    public Response<String> dbgEdfaCmdReply(String cmd) {
        MessageWriter mw = new MessageWriter();
        mw.writeString(cmd);
        return msg.postCommand(MsgTypes.MSG_BSE_EDFA_DBG_CMDRPLY, mw, StdDecoders.STRING, ctl);
    }
    
    // The reply starts with an unsigned length N, followed by N data bytes. If exactly two bytes
    // remain after those, they become cmd and rpl; otherwise both are -1 and any leftover bytes
    // are ignored. For example, 03 AA BB CC 10 11 gives data {AA, BB, CC}, cmd 16 and rpl 17.
    private static final MessageDecoder<BpsReply> BPS_DB_CMD_RPLY_DECODER = new MessageDecoder<BpsReply>() {
        public BpsReply decodeMessage(MessageReader mr) {
            byte[] respData = new byte[mr.readU8()];
            for (int i=0; i<respData.length; i++) {
                respData[i] = mr.readI8();
            }
            int cmd, rpl;
            if (mr.available() == 2) {
                cmd = mr.readU8();
                rpl = mr.readU8();
            } else {
                cmd = -1;
                rpl = -1;
            }
            
            return new BpsReply(cmd, rpl, respData);
        }
    };
    
    //Direct communication with BPS or DB
    public Response<BpsReply> dbgBpsCmdReply(int cmd, byte[] data, int expReply, int expReplyLen) {
        MessageWriter mw = new MessageWriter();
        // The (byte) cast keeps only the low 8 bits as a signed value, so cmd 200 reaches writeU8
        // as (short) -56; the next two header fields are cast the same way.
        mw.writeU8((short) (byte) cmd);
        mw.writeU8((short) (byte) expReply);
        mw.writeU8((short) (byte) expReplyLen);
        // A null or empty data array is sent as length 0 with no data bytes after it.
        if (data == null || data.length == 0) {
            mw.writeU8((short) 0);
        } else {
            mw.writeU8((short) data.length);
            mw.writeFixedArrayI8(data);
        }
        
        return msg.postCommand(MsgTypes.MSG_BSE_BPS_DBG_CMDRPLY, mw, BPS_DB_CMD_RPLY_DECODER, ctl);
    }
}
