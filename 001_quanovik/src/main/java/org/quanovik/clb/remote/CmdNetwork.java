package org.quanovik.clb.remote;

import java.net.Inet4Address;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;

public class CmdNetwork extends Control.CommandGroup {

    /**
     * Reply of getWlInfo. Fields are read in wire order: two signed bytes, an unsigned 16-bit
     * laser temperature, then a signed 32-bit tune word.
     */
    public static class WlTuneInfo {
        public final byte tuneProc;
        public final byte tuneState;
        public final int laserTemp;
        public final int tuneWord;

        private WlTuneInfo(MessageReader mr) {
            this.tuneProc = mr.readI8();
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
        return msg.postCommand(257, mw, null, this.ctl);
    }

    public Response<Void> changeWLTuneWord(int delta) {
        MessageWriter mw = new MessageWriter();

        // A true flag always precedes the signed delta, so a negative delta is sent as is.
        mw.writeBoolean(true);
        mw.writeI32(delta);
        return msg.postCommand(259, mw, null, this.ctl);
    }

    public Response<WlTuneInfo> getWlInfo() {
        return msg.postCommand(258, null, new MessageDecoder<WlTuneInfo>() {

            @Override
            public WlTuneInfo decodeMessage(MessageReader mr) {
                return new WlTuneInfo(mr);
            }

        }, this.ctl);
    }
	
    public Response<Void> sendWlAck() {
        return msg.postCommand(260, null, null, this.ctl);
    }

}
