/*
 * Each method here builds an optional payload with a MessageWriter and posts it through
 * msg.postCommand under a fixed numeric message id, together with a reply decoder and ctl, and
 * returns the resulting Response. configure and reset send no payload and pass no decoder. The two
 * EDFA calls send one string and decode a string reply. dbgBpsCmdReply packs a command byte, the
 * expected reply byte and length, and optional data, then decodes the reply into a BpsReply.
 */
package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;

public class CmdBase extends Control.CommandGroup {

  CmdBase(Control ctl, MessageProcessor control) {
    super(ctl, control);
  }

  public Response<Void> configure() {
    return msg.postCommand(0x1c1, null, null, ctl);
  }

  public Response<Void> reset() {
    return msg.postCommand(0x1c2, null, null, ctl);
  }

  public Response<String> dbgEdfaCmd(String cmd) {
    MessageWriter mw = new MessageWriter();
    mw.writeString(cmd);
    // Same request layout as dbgEdfaCmdReply, but the reply goes through STRING_LINIENT instead of
    // STRING.
    return msg.postCommand(0x1d1, mw, StdDecoders.STRING_LINIENT, ctl);
  }

  public Response<String> dbgEdfaCmdReply(String cmd) {
    MessageWriter mw = new MessageWriter();
    mw.writeString(cmd);
    return msg.postCommand(0x1d2, mw, StdDecoders.STRING, ctl);
  }

  /**
   * cmd and rpl are -1 when the reply has no trailing two-byte pair after its data.
   */
  public static class BpsReply {
    public final int cmd;
    public final int rpl;
    public final byte[] data;

    private BpsReply(int cmd, int rpl, byte[] data) {
      this.cmd = cmd;
      this.rpl = rpl;
      this.data = data;
    }
  }

  private static final MessageDecoder<BpsReply> BPS_DB_CMD_RPLY_DECODER =
      new MessageDecoder<BpsReply>() {

        @Override
        public BpsReply decodeMessage(MessageReader mr) {
          // Reply layout is a U8 count, that many signed data bytes, then optionally two U8 bytes;
          // e.g. 03 0A 0B 0C 10 20 gives data {0A,0B,0C}, cmd 0x10, rpl 0x20.
          byte[] respData = new byte[mr.readU8()];
          for (int i = 0; i < respData.length; i++) {
            respData[i] = mr.readI8();
          }
          int cmd;
          int rpl;
          // The pair is read only when exactly two bytes remain; with any other remainder both
          // fields fall back to -1.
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

  public Response<BpsReply> dbgBpsCmdReply(
      int cmd, byte[] data, int expReply, int expReplyLen) {
    MessageWriter mw = new MessageWriter();
    // The byte cast keeps only the low 8 bits of each argument, e.g. 0x1A5 keeps 0xA5.
    mw.writeU8((short) (byte) cmd); // command to send
    mw.writeU8((short) (byte) expReply); // expect reply of this value
    mw.writeU8((short) (byte) expReplyLen); // accept only reply of this length
    // A null array and an empty array are encoded the same way, as a zero length with no data
    // bytes.
    if (data == null || data.length == 0) {
      mw.writeU8((short) 0);
    } else {
      mw.writeU8((short) data.length); // command data length
      mw.writeFixedArrayI8(data); // command data
    }
    return msg.postCommand(0x1d3, mw, BPS_DB_CMD_RPLY_DECODER, ctl);
  }
}
