/*
 * Sends low-level debug commands: bus read, write and read-modify-write, I2C read and write, UART
 * receive and transmit, and 256-byte flash reads. Each method writes its fields into a
 * MessageWriter in a fixed order and posts it with a MsgTypes id and a decoder that turns the
 * reply into the Response value. The I2C and UART argument ranges are checked only by assert
 * statements, which run only when the JVM has assertions enabled. readFlash checks the reply
 * length against the shared FLASH_READ_SIZE value.
 */
package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;

public class CmdDebug extends Control.CommandGroup {

  /**
   * I2C interfaces are numbered from 0 and UARTs from 1, so I2C2 and UART1 share the value 1.
   */
  public static final int I2C1 = 0;
  public static final int I2C2 = 1;
  public static final int I2C3 = 2;

  public static final int UART1 = 1;
  public static final int UART2 = 2;
  public static final int UART3 = 3;
  public static final int UART4 = 4;
  public static final int UART_MAX = UART4;

  CmdDebug(Control ctl, MessageProcessor msg) {
    super(ctl, msg);
  }

  public Response<int[]> busRead(long address, int len) {
    MessageWriter mw = new MessageWriter();
    // The cast keeps the low 32 bits of the address, e.g. 0x100000004L is sent as 4.
    mw.writeI32((int) address);
    // len is sent as a 16-bit field, and values above 32767 become negative in the short cast.
    mw.writeI16((short) len);
    return msg.postCommand(MsgTypes.MSG_DBG_BUS_READ, mw, StdDecoders.VAR_INT_ARR, ctl);
  }

  public Response<Void> busWrite(long address, int[] data) {
    MessageWriter mw = new MessageWriter();
    mw.writeI32((int) address);
    mw.writeIntArray(data, true);
    return msg.postCommand(MsgTypes.MSG_DBG_BUS_WRITE, mw, StdDecoders.VOID, ctl);
  }

  public Response<int[]> busRmw(int address, int[] data, int[] mask) {
    // Only the bits set in mask take their value from data.
    MessageWriter mw = new MessageWriter();
    // Unlike busRead and busWrite, this takes an int address, so no narrowing happens.
    mw.writeI32(address);
    mw.writeIntArray(data, true);
    mw.writeIntArray(mask, true);
    return msg.postCommand(MsgTypes.MSG_DBG_BUS_RMW, mw, StdDecoders.VAR_INT_ARR, ctl);
  }

  public Response<byte[]> i2cRead(int ifc, int adr, int len) {
    // Allowed ranges are interface 0 to 2, address 0 to 127 and length 0 to 32.
    assert (ifc >= I2C1) && (ifc <= I2C3);
    assert (adr >= 0) && (adr < 128);
    assert (len >= 0) && (len <= 32);
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) ifc);
    mw.writeU8((short) adr);
    mw.writeU16(0xffff);
    mw.writeU16(len);
    return msg.postCommand(MsgTypes.MSG_DBG_I2C_READ, mw, StdDecoders.VAR_BYTE_ARR, ctl);
  }

  public Response<Void> i2cWrite(int ifc, int adr, byte[] data) {
    assert (ifc >= I2C1) && (ifc <= I2C3);
    assert (adr >= 0) && (adr < 128);
    assert (data.length >= 0) && (data.length <= 32);
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) ifc);
    mw.writeU8((short) adr);
    mw.writeI16((short) 0x7fff);
    mw.writeVarArrayI8(data);
    return msg.postCommand(MsgTypes.MSG_DBG_I2C_WRITE, mw, StdDecoders.VOID, ctl);
  }

  public Response<String> uartRx(int uartNo) {
    assert (uartNo >= UART1) && (uartNo <= UART4);
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) uartNo);
    return msg.postCommand(MsgTypes.MSG_DBG_UART_RX, mw, StdDecoders.STRING, ctl);
  }

  public Response<Void> uartTx(int uartNo, String message) {
    // Valid UART numbers are 1 to 4, with 0 excluded.
    assert (uartNo >= UART1) && (uartNo <= UART4);
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) uartNo);
    mw.writeString(message);
    return msg.postCommand(MsgTypes.MSG_DBG_UART_TX, mw, StdDecoders.VOID, ctl);
  }

  /**
   * This field is public and not final, and the decoder reads it when the reply arrives, so
   * changing it changes both the required length and the array size.
   */
  public static int FLASH_READ_SIZE = 0x100;

  public Response<byte[]> readFlash(int chip, long addr) {
    MessageWriter mw = new MessageWriter();
    mw.writeU8((short) chip);
    mw.writeU32(addr);
    return msg.postCommand(
        MsgTypes.MSG_DBG_FLASH_READ,
        mw,
        new MessageDecoder<byte[]>() {

          @Override
          public byte[] decodeMessage(MessageReader mr) {
            // The reply must be exactly FLASH_READ_SIZE bytes long (256 by default); any other
            // length throws MessageException.
            if (mr.length != FLASH_READ_SIZE) {
              throw new MessageException(
                  String.format("Exceptect %d bytes", FLASH_READ_SIZE));
            }
            byte[] b = new byte[FLASH_READ_SIZE];
            for (int i = 0; i < FLASH_READ_SIZE; i++) {
              b[i] = mr.readI8();
            }
            return b;
          }
        },
        ctl);
  }
}
