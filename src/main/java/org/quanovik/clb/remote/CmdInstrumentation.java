/*
 * Reads and writes numbered AHRS registers: ahrsSetReg sends a U8 register and an F32 value and
 * expects no result, and ahrsGetReg sends the register and decodes the F32 reply as a Float.
 */
package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;

public class CmdInstrumentation extends Control.CommandGroup {

  protected CmdInstrumentation(Control ctl, MessageProcessor msg) {
    super(ctl, msg);
  }

  public Response<Void> ahrsSetReg(int reg, float value) {
    MessageWriter mw = new MessageWriter();
    // Only register numbers 0 to 255 fit this U8 field.
    mw.writeU8((short) reg);
    mw.writeF32(value);
    return msg.postCommand(MsgTypes.MSG_INS_AHRS_SET_REG, mw, StdDecoders.VOID, ctl);
  }

  public Response<Float> ahrsGetReg(int reg) {
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) reg);
    return msg.postCommand(MsgTypes.MSG_INS_AHRS_GET_REG, mw, StdDecoders.F32, ctl);
  }
}
