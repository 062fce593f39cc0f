/*
 * Wraps the board's system commands as calls on a shared MessageProcessor. Each method packs its
 * arguments into a MessageWriter, posts them under one message type and returns a Response whose
 * decoder turns the reply bytes into a Java value. The owning Control is passed as the user object
 * of every command, which lets PersistentLogLines reach the processor again when it chains
 * follow-up requests. The update, verify and console tunnel methods each post a single message,
 * and nothing here tracks the order in which they are called. decodeImageInfo maps the different
 * image info layouts into a single ImageInfo type.
 */
package org.quanovik.clb.remote;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.MacType;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageEventHandler;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.ResponseHandler;
import org.quanovik.clb.remote.msg.StdDecoders;
import org.quanovik.tools.ValuedEnum;

public class CmdSystem extends Control.CommandGroup {

    CmdSystem(Control ctl, MessageProcessor msg) {
        super(ctl, msg);
    }

    public Response<Void> ping() {
        // A null writer means the command carries no payload. StdDecoders.VOID turns the reply
        // into a Response with no value.
        return msg.postCommand(MsgTypes.MSG_SYS_PING, null, StdDecoders.VOID, this.ctl);
    }

    /**
     * Result holder for dateRev. Its fields are filled only by the decoder below.
     */
    public static class DateRev {

        /**
         * The decoder picks a constant by ordinal, so byte 0 is Unknown and byte 4 is Calibration.
         * Reordering or inserting constants changes how replies are read. The name field holds the
         * display text, which for Calibration is the shorter "Calib".
         */
        public enum ImageType {
            Unknown("Unknown"),
            Golden("Golden"),
            Runtime("Runtime"),
            Base("Base"),
            Calibration("Calib");
            public final String name;
            private ImageType(String s) {
                name = s;
            }
        }

        public long hwDateRev;
        public long swDateRev;
        public ImageType imgType;
    }

    public Response<DateRev> dateRev() {
        return msg.postCommand(MsgTypes.MSG_SYS_DATEREV, null, new MessageDecoder<DateRev>() {

            @Override
            public DateRev decodeMessage(MessageReader mr) {
                DateRev dr = new DateRev();
                dr.hwDateRev = mr.readU32();
                dr.swDateRev = mr.readU32();
                // A reply that ends after the two 32-bit revisions has no image type byte, so it
                // falls back to Unknown, the first constant.
                if (mr.available() < 1)
                    dr.imgType = DateRev.ImageType.values()[0];
                else {

                    int imgType = mr.readU8();
                    // An index past the end falls back to Unknown instead of throwing
                    // ArrayIndexOutOfBoundsException. For example, a byte of 7 with five constants
                    // gives Unknown.
                    if (imgType >= DateRev.ImageType.values().length)
                        dr.imgType = DateRev.ImageType.values()[0];
                    else
                        dr.imgType = DateRev.ImageType.values()[imgType];
                }
                return dr;
            }
        }, this.ctl);
    }

    public Response<Void> eventTarget() {
        return msg.postCommand(MsgTypes.MSG_SYS_EVT_TARGET, null, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> setEventTarget(InetSocketAddress sAddr) {
        MessageWriter mw = new MessageWriter();
        // A null target is sent as a zero address and a zero port, in the same six-byte layout as
        // a real target.
        if (sAddr == null) {
            mw.writeU32(0);
            mw.writeU16(0);
        } else {
            byte[] addrB = sAddr.getAddress().getAddress();
            // Only four-byte addresses are accepted. A 16-byte IPv6 address is rejected before any
            // message is posted.
            if (addrB.length != 4)
                throw new IllegalArgumentException("sAddr: Supplied address must be IPv4 address");
            int addr = (0xff & addrB[0]) << 24;
            addr |= (0xff & addrB[1]) << 16;
            addr |= (0xff & addrB[2]) << 8;
            addr |= (0xff & addrB[3]) << 0;

            mw.writeU32(addr);

            mw.writeU16(sAddr.getPort());
        }
        return msg.postCommand(MsgTypes.MSG_SYS_EVT_TARGET, mw, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> startUpdate(int imgIdx, int chunkCnt) {
        MessageWriter mw = new MessageWriter();
        // Two 16-bit fields: the image index, then the number of chunks.
        mw.writeU16(imgIdx);
        mw.writeU16(chunkCnt);
        return msg.postCommand(MsgTypes.MSG_SYS_UPDATE_START, mw, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> sendUpdate(int chunkNo, byte[] chunk) {
        MessageWriter mw = new MessageWriter();
        mw.writeU16(chunkNo);
        mw.writeFixedArrayI8(chunk);
        return msg.postCommand(MsgTypes.MSG_SYS_UPDATE, mw, StdDecoders.VOID, this.ctl);
    }

    /**
     * Sends an update chunk as an event, without waiting for a response.
     */
    public void emitUpdate(int chunkNo, byte[] chunk) {
        MessageWriter mw = new MessageWriter();
        mw.writeU16(chunkNo);
        mw.writeFixedArrayI8(chunk);
        // Unlike sendUpdate, this posts under the event type EVT_SYS_UPDATE with no decoder, so no
        // failure from the board can reach the caller.
        msg.postEvent(MsgTypes.EVT_SYS_UPDATE, mw);
    }

    public Response<Void> endUpdate() {
        return msg.postCommand(MsgTypes.MSG_SYS_UPDATE_END, null, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> unlockGolden() {
        return msg.postCommand(MsgTypes.MSG_SYS_GOLDEN_UNLOCK, null, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> stopGolden() {
        return msg.postCommand(MsgTypes.MSG_SYS_GOLDEN_STOP, null, StdDecoders.VOID, this.ctl);
    }

    public Response<Void> boot(int imgNo) {
        MessageWriter mw = new MessageWriter();
        // The image number is sent as a single byte.
        mw.writeU8((short)imgNo);
        return msg.postCommand(MsgTypes.MSG_SYS_BOOT, mw, StdDecoders.VOID, this.ctl);
    }

    /**
     * This overload and the CRC overload post the same message type. They differ only in what
     * follows the chunk number: the raw chunk bytes here, a 32-bit value there.
     */
    public Response<Boolean> verify(int imgNo, int chunkNo, byte[] chunk) {
        MessageWriter mw = new MessageWriter();
        mw.writeU8((short)imgNo);
        mw.writeU16(chunkNo);
        mw.writeFixedArrayI8(chunk);
        return msg.postCommand(MsgTypes.MSG_SYS_VERIFY, mw, StdDecoders.BOOL, this.ctl);
    }

    /**
     * Compares a chunk on the board with the bitwise inverted CRC32 of the expected chunk.
     */
    public Response<Boolean> verify(int imgNo, int chunkNo, long crc) {
        MessageWriter mw = new MessageWriter();
        mw.writeU8((short)imgNo);
        mw.writeU16(chunkNo);
        mw.writeU32(crc);
        return msg.postCommand(MsgTypes.MSG_SYS_VERIFY, mw, StdDecoders.BOOL, this.ctl);
    }

    public static class LogData {

        public final String[] lastLines;
        public final long lastId;

        private LogData(String[] lastLines, long lastId) {
            this.lastLines = lastLines;
            this.lastId = lastId;
        }
    }

    /**
     * Reads strings until it meets an empty one, which ends the list and is not kept, then reads a
     * 32-bit id. For example, "a", "b", "", 9 gives lastLines {"a", "b"} and lastId 9.
     */
    private static final MessageDecoder<LogData> LOG_DECODER = new MessageDecoder<LogData>() {

        @Override
        public LogData decodeMessage(MessageReader mr) {
            List<String> logArr = new ArrayList<>(4);
            String l = mr.readString();
            while ((l.isEmpty()) == false) {
                logArr.add(l);
                l = mr.readString();
            }
            long lastId = mr.readU32();
            return new LogData(logArr.toArray(new String[logArr.size()]), lastId);
        }

    };

    public Response<LogData> logGet(long lastId) {
        MessageWriter mw = new MessageWriter();
        // The id is sent as an unsigned 32-bit value.
        mw.writeU32(lastId);
        return msg.postCommand(MsgTypes.MSG_SYS_LOG_GET, mw, LOG_DECODER, this.ctl);
    }
    /**
     * Reads strings until the reader is exhausted and keeps empty ones, unlike LOG_DECODER.
     * PersistentLogLines uses that to find the end marker, and the console tunnel receive events
     * are decoded with it too.
     */
    private static final MessageDecoder<String[]> STRINGS_DECODER = new MessageDecoder<String[]>() {

        @Override
        public String[] decodeMessage(MessageReader mr) {
            List<String> logArr = new ArrayList<>(4);
            while (mr.available() > 0) {
                String l = mr.readString();
                logArr.add(l);
            }
            return logArr.toArray(new String[logArr.size()]);
        }

    };

    /**
     * Pages through the persistent log. Each reply's lines go to newLine, and a follow-up request
     * is posted with this same object as its handler. This repeats until an empty line arrives, a
     * reply is empty or a failure occurs, and finished then gets null or the exception.
     */
    public static abstract class PersistentLogLines implements ResponseHandler<String[]> {

        public abstract void newLine(String line);

        public abstract void finished(Exception x);

        @Override
        public void responseValue(Response<String[]> r, String[] value) {
            // A reply with no strings at all is reported as an error rather than as the end of the
            // log.
            if (value.length == 0) {
                finished(new CommandException("Invalid response"));
                return;

            }
            for (String v : value) {
                // An empty line marks the end of the log. Any lines after it in the same reply are
                // never passed to newLine.
                if (v.isEmpty()) {
                    finished(null);
                    return;
                }
                newLine(v);
            }
            try {
                // r.user is the Control given as the last argument to postCommand, and this cast
                // relies on that.
                Control ctl = (Control) r.user;
                MessageProcessor msg = ctl.getProcessor();
                // The follow-up carries no payload, unlike the first request, which carries the
                // line count.
                Response<String[]> resp = msg.postCommand(MsgTypes.MSG_SYS_P_LOG_GET, null, STRINGS_DECODER, ctl);
                resp.setHandler(this);
            } catch (Exception e) {
                finished(e);
            }
        }

        @Override
        public void responseException(Response<String[]> r, Exception e) {
            finished(e);
        }

    }

    public void logPersistentGet(int noOfLines, PersistentLogLines callback) {
        MessageWriter mw = new MessageWriter();
        // The line count is written as a signed 32-bit value. The callback then drives any further
        // requests.
        mw.writeI32(noOfLines);
        Response<String[]> resp = msg.postCommand(MsgTypes.MSG_SYS_P_LOG_GET, mw, STRINGS_DECODER, this.ctl);
        resp.setHandler(callback);
    }

    public Response<Void> consoleTunnelInit(InetSocketAddress addr) {
        MessageWriter mw = new MessageWriter();
        // Uses the same six-byte address and port layout as setEventTarget, with null sent as
        // zeros.
        if (addr == null) {
            mw.writeU32(0);
            mw.writeU16(0);
        } else {
            byte[] ip = addr.getAddress().getAddress();
            if (ip.length != 4)
                throw new IllegalArgumentException("Expected IPv4 address");
            int ipInt = ((ip[0] & 0xff) << 24) | ((ip[1] & 0xff) << 16) | ((ip[2] & 0xff) << 8) | (ip[3] & 0xff);

            mw.writeU32(ipInt);
            mw.writeU16(addr.getPort());
        }
        // A null decoder is passed here, where the other void commands use StdDecoders.VOID.
        return msg.postCommand(MsgTypes.MSG_SYS_CONTUN_INIT, mw, null, this.ctl);
    }

    public Response<Void> consoleTunnelDeinit() {
        // Posts the init message type with no payload at all.
        return msg.postCommand(MsgTypes.MSG_SYS_CONTUN_INIT, null, null, this.ctl);
    }

    public Response<Void> consoleTunnelSend(
        String ptp,
        String secLm) {
        MessageWriter mw = new MessageWriter();
        // A null text becomes an empty string, so both fields are always written and the second
        // one stays in place. The first string belongs to channel 0 and the second to channel 1.
        mw.writeString(ptp == null ? "" : ptp);
        mw.writeString(secLm == null ? "" : secLm);
        return msg.postCommand(MsgTypes.MSG_SYS_CONTUN_SEND, mw, null, this.ctl);
    }

    public void consoleTunnelSetRecvHandler(MessageEventHandler<String[]> e) {
        // A null handler removes the listener. Otherwise incoming events are decoded by
        // STRINGS_DECODER and handed to e.
        if (e == null)
            msg.removeEventListenr(MsgTypes.EVT_SYS_CONTUN_RECV);
        else
            msg.setEventListener(MsgTypes.EVT_SYS_CONTUN_RECV, STRINGS_DECODER, e);
    }

    public static ImageInfo decodeImageInfo(short pos, MessageReader mr) {
        long fwRev;
        long swRev;
        // The first signed byte selects the layout. Values that ValuedEnum does not recognise
        // become UNSUPPORTED.
        ImageInfoType infoType = ValuedEnum.fromValue(mr.readI8(), ImageInfoType.class, ImageInfoType.UNSUPPORTED);
        org.quanovik.clb.ImageType imgType;
        String commit;
        MacType macType;
        int clbBoard;
        long buildTs;

        switch (infoType) {
        case V1:
            // V1 layout: firmware revision, software revision, then the image type byte. It has no
            // commit, MAC type or timestamp, and the board number is fixed at 2.
            fwRev = mr.readU32();
            swRev = mr.readU32();
            imgType = ValuedEnum.fromValue(mr.readU8(), org.quanovik.clb.ImageType.class, org.quanovik.clb.ImageType.UNKNOWN);
            commit = "";
            macType = MacType.UNKNOWN;
            clbBoard = 2;
            buildTs = 0;
            break;
        case V2:
            // V2 layout: firmware revision, commit string, 32-bit build timestamp, image type, MAC
            // type and board number. The software revision is set to 0.
            fwRev = mr.readU32();
            swRev = 0;
            commit = mr.readString();
            buildTs = mr.readU32();
            imgType = ValuedEnum.fromValue(mr.readU8(), org.quanovik.clb.ImageType.class, org.quanovik.clb.ImageType.UNKNOWN);
            macType = ValuedEnum.fromValue(mr.readU8(), MacType.class, MacType.UNKNOWN);
            clbBoard = mr.readU8();
            break;
        case UNSUPPORTED:
        default:
            // No further bytes are read for this entry, and every field takes a default, with
            // board number 0.
            imgType = org.quanovik.clb.ImageType.UNKNOWN;
            fwRev = 0;
            swRev = 0;
            commit = "";
            macType = MacType.UNKNOWN;
            clbBoard = 0;
            buildTs = 0;
        }
        return new ImageInfo(infoType, pos, imgType, fwRev, swRev, commit, macType, clbBoard, buildTs);
    }

    public Response<ImageInfo[]> getImageInfo() {
        return msg.postCommand(MsgTypes.MSG_SYS_IMG_GET2, null, new MessageDecoder<ImageInfo[]>() {

            @Override
            public ImageInfo[] decodeMessage(MessageReader mr) {
                // A count byte comes first, then the entries back to back. Each entry's position
                // is its index in the list.
                int noOfImg = mr.readU8();
                ImageInfo[] imgInfos = new ImageInfo[noOfImg];
                for (int i = 0; i < noOfImg; ++i) {
                    imgInfos[i] = decodeImageInfo((short)i, mr);
                }
                return imgInfos;
            }
        }, this.ctl);
    }
	
    public static class RtConfig {
        public short rtImage;
    }
	
    /**
     * With a config, the payload is version byte 1 followed by rtImage as a signed byte. With
     * null, no payload is sent, which is how getRtConfig reads the current setting through this
     * same method.
     */
    public Response<RtConfig> setRtConfig(RtConfig rtConfig) {
        MessageWriter mw = null;
        if(rtConfig!=null){
            mw = new MessageWriter();
            mw.writeU8((short) 1);
            mw.writeI8(rtConfig.rtImage);
        }
        return msg.postCommand(MsgTypes.MSG_SYS_RT_CONFIG, mw, new MessageDecoder<RtConfig> (){
            public RtConfig decodeMessage(MessageReader mr) {
                // An empty reply decodes to null.
                if(mr.length==0)
                    return null;
                else
                {
                    int verison = mr.readU8();
                    // Only version 1 is understood. Any other version throws MessageException from
                    // the decoder.
                    if (verison!=1)
                        throw new MessageException("Configuration version not supported");
						
                    RtConfig rtCfg =  new RtConfig();
                    rtCfg.rtImage=mr.readI8();
                    return rtCfg;
                }
            }
        }, this.ctl);
    }
	
    public Response<RtConfig> getRtConfig() {
    	return setRtConfig(null);
    }

    public Response<Void> coreDumpClear() {
        return msg.postCommand(MsgTypes.MSG_SYS_COREDUMP_CLR, null, StdDecoders.VOID, this.ctl);
    }

}
