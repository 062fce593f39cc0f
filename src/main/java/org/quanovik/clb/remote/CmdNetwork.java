/*
 * Network commands: each method builds an optional payload with MessageWriter and posts one
 * numbered command through the shared MessageProcessor inherited from CommandGroup. It passes the
 * owning Control as the last argument and returns a Response. Replies that carry data go to
 * anonymous MessageDecoders, which hand the MessageReader to a private constructor of a small
 * value class that reads the fields in wire order. Commands whose reply carries no data pass a
 * null decoder.
 */
package org.quanovik.clb.remote;

import java.net.Inet4Address;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;

public class CmdNetwork extends Control.CommandGroup {

    /**
     * Reply of getWlInfo. Fields are read in wire order: an unsigned byte, a signed byte, an
     * unsigned 16-bit laser temperature, then a signed 32-bit tune word.
     */
    public static class WlTuneInfo {
        public final int tuneProc;
        public final byte tuneState;
        public final int laserTemp;
        public final int tuneWord;

        private WlTuneInfo(MessageReader mr) {
            this.tuneProc = mr.readU8();
            this.tuneState = mr.readI8();
            this.laserTemp = mr.readU16();
            this.tuneWord = mr.readI32();
        }
    }
	
    public static final int WL_TUNE_STATE_IDLE = 0;
    public static final int WL_TUNE_STATE_BUSY = 1;
    public static final int WL_TUNE_STATE_WAITACK = 2;
    public static final int WL_TUNE_STATE_ERROR = 7;
    
    public static final int WL_TUNE_PROC_NONE = 0;
    public static final int WL_TUNE_PROC_EOPTOLINK = 1;
    public static final int WL_TUNE_PROC_OESOLUTIONS = 2;
    public static final int WL_TUNE_PROC_SIMULATION = 3;
	
    protected CmdNetwork(Control ctl, MessageProcessor msg) {
        super(ctl, msg);
    }

    public Response<Void> setMuxDest(Inet4Address destTarget) {
        MessageWriter mw = new MessageWriter();
        for (int i = 0; i < 4; ++i)
            mw.writeI8(destTarget.getAddress()[i]);
        return msg.postCommand(MsgTypes.MSG_NET_MUX_DEST, mw, null, this.ctl);
    }

    public Response<Void> changeWLTuneWord(int delta) {
        MessageWriter mw = new MessageWriter();

        // A true flag always precedes the signed delta, so a negative delta is sent as is.
        mw.writeBoolean(true);
        mw.writeI32(delta);
        return msg.postCommand(MsgTypes.MSG_NET_WL_TUNE_SET, mw, null, this.ctl);
    }

    /**
     * Sets the absolute tune word, the twin of changeWLTuneWord.
     */
    public Response<Void> setWLTuneWord(int tuneWord) {
        MessageWriter mw = new MessageWriter();

        // Both tune-word setters post the same message type, so this false flag is all that marks
        // the value as an absolute word rather than a delta.
        mw.writeBoolean(false);
        mw.writeI32(tuneWord);
        return msg.postCommand(MsgTypes.MSG_NET_WL_TUNE_SET, mw, null, this.ctl);
    }

    public Response<WlTuneInfo> getWlInfo() {
        // The request has no payload; the whole reply is read into one WlTuneInfo.
        return msg.postCommand(MsgTypes.MSG_NET_WL_TUNE_INFO, null, new MessageDecoder<WlTuneInfo>() {

            @Override
            public WlTuneInfo decodeMessage(MessageReader mr) {
                return new WlTuneInfo(mr);
            }

        }, this.ctl);
    }
	
    public Response<Void> sendWlAck() {
        // Neither payload nor decoder is given, so the Response only signals completion or
        // failure.
        return msg.postCommand(MsgTypes.MSG_NET_WL_TUNE_ACK, null, null, this.ctl);
    }

    /**
     * Tuning range of a TSFP module: frequencies in units of 0.0001 THz and option bits.
     */
    public static class TSFPInfo {
        public final int firstFreq;
        public final int lastFreq;
        public final int gridStep;
        public final int options;

        private TSFPInfo(MessageReader mr) {
            // readU32 yields a long, and the cast keeps its low 32 bits. A value such as 1913000
            // (191.3 THz) fits easily, but anything above Integer.MAX_VALUE would turn negative.
            this.firstFreq = (int) mr.readU32();
            this.lastFreq = (int) mr.readU32();
            this.gridStep = mr.readU16();
            this.options = mr.readU8();
        }
    }

    public Response<TSFPInfo> getTSFPInfo() {
        return msg.postCommand(MsgTypes.MSG_NET_TSFP_INFO, null, new MessageDecoder<TSFPInfo>() {

            @Override
            public TSFPInfo decodeMessage(MessageReader mr) {
                return new TSFPInfo(mr);
            }

        }, this.ctl);
    }

    /**
     * Status bits, wavelength (0.05 nm), frequency error (0.1 GHz) and wavelength error (0.005 nm).
     */
    public static class TSFPStatus {
        public final int status;
        public final int wavelength;
        public final int freq_err;
        public final int wl_err;

        private TSFPStatus(MessageReader mr) {
            this.status = mr.readU8();
            // Read unsigned, so 1550 nm arrives as 31000 and the largest value, 65535, is 3276.75
            // nm.
            this.wavelength = mr.readU16();
            // Both errors are signed, so -12 here means -1.2 GHz, and -3 in wl_err means -0.015
            // nm.
            this.freq_err = mr.readI16();
            this.wl_err = mr.readI16();
        }
    }

    public Response<TSFPStatus> getTSFPStatus() {
        return msg.postCommand(MsgTypes.MSG_NET_TSFP_STATUS, null, new MessageDecoder<TSFPStatus>() {

            @Override
            public TSFPStatus decodeMessage(MessageReader mr) {
                return new TSFPStatus(mr);
            }

        }, this.ctl);
    }

    public static class WrCmdResult {
        public final int returnValue;
        public final String response;

        private WrCmdResult(MessageReader mr) {
            // The return code precedes the output string on the wire, so these two reads must stay
            // in this order.
            this.returnValue = mr.readI32();
            this.response = mr.readString();
        }
    }

    /**
     * Runs a command line on the White Rabbit core and returns its output.
     */
    public Response<WrCmdResult> wrCmd(String command) {
        MessageWriter mw = new MessageWriter();
        // The whole command line travels as a single string; the board's exit code and output come
        // back in WrCmdResult.
        mw.writeString(command);
        return msg.postCommand(MsgTypes.MSG_NET_WR_CMD, mw, new MessageDecoder<WrCmdResult>() {

            @Override
            public WrCmdResult decodeMessage(MessageReader mr) {
                return new WrCmdResult(mr);
            }

        }, this.ctl);
    }

}
