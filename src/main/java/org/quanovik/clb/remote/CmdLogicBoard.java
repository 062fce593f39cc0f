/*
 * Drives the board's state machine and its process variables over the message channel. The
 * constructor registers decoders for two pushed events, so that state changes reach stateChange
 * and variable updates reach varUpdate without any request. Events can be posted as commands,
 * scheduled for a given time, or sent as plain events with no reply. Variable access covers
 * subscribe and unsubscribe, batch and single reads, and writes, where each value is encoded by
 * the VarInfo registered for its id in ProcVar.VAR_INFO.
 */
package org.quanovik.clb.remote;

import java.util.Collections;
import java.util.Map;

import org.quanovik.clb.remote.msg.EventDispenser;
import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;
import org.quanovik.clb.remote.pv.VarInfo;

public class CmdLogicBoard extends Control.CommandGroup {

  protected CmdLogicBoard(Control ctl, MessageProcessor msg) {
    super(ctl, msg);
    // Field initializers run after super returns and before these calls, so the stateChange and
    // varUpdate dispensers are already built when they are registered.
    initStateChangeEvent();
    initVarUpdateEvent();
  }

  private static MessageWriter eventPayload(ClbEvent event) {
    MessageWriter mw = new MessageWriter();
    // The payload is a zero byte followed by the event id as one signed byte; e.g. START gives 00
    // 03.
    mw.writeI8(0);
    mw.writeI8(event.getId());
    return mw;
  }

  /**
   * The event's payload followed by the time, in Unix seconds, at which the board applies it.
   */
  private static MessageWriter schEventPayload(ClbEvent event, long at) {
    MessageWriter mw = eventPayload(event);
    mw.writeI64(at);
    return mw;
  }

  public Response<Void> event(ClbEvent event) {
    // A null decoder is passed, as for configure and reset, so the reply carries no value.
    return msg.postCommand(MsgTypes.MSG_CLB_EVENT, eventPayload(event), null, ctl);
  }

  public Response<Void> schEvent(ClbEvent event, long at) {
    return msg.postCommand(MsgTypes.MSG_CLB_SCH_EVENT, schEventPayload(event, at), null, ctl);
  }

  /**
   * Sent as an event, so no reply is expected; used for broadcast targets.
   */
  public void mcEvent(ClbEvent event) {
    msg.postEvent(MsgTypes.EVT_CLB_EVENT, eventPayload(event));
  }

  /**
   * The scheduled form of mcEvent, sent as an event and not a command.
   */
  public void mcSchEvent(ClbEvent event, long at) {
    msg.postEvent(MsgTypes.EVT_CLB_SCH_EVENT, schEventPayload(event, at));
  }

  /**
   * Receives states decoded from EVT_CLB_STATE2 pushes, and an id with no ClbState constant
   * arrives as null.
   */
  public final EventDispenser<ClbState> stateChange =
      new EventDispenser<ClbState>();

  private void initStateChangeEvent() {
    msg.setEventListener(
        MsgTypes.EVT_CLB_STATE2,
        new MessageDecoder<ClbState>() {
          @Override
          public ClbState decodeMessage(MessageReader mr) {
            return ClbState.byId(mr.readI8());
          }
        },
        stateChange);
  }

  public Response<ClbState> getState() {
    return msg.postCommand(
        MsgTypes.MSG_CLB_GET_STATE,
        null, // no payload, just the request
        new MessageDecoder<ClbState>() {
          @Override
          public ClbState decodeMessage(MessageReader mr) {
            // The first two bytes of the reply are skipped before the one-byte state.
            mr.readU16(); // skipped
            return ClbState.byId(mr.readI8());
          }
        },
        ctl);
  }

  /**
   * Fed by EVT_CLB_UPDATE_VARS2 pushes through the same list decoder that getVars uses.
   */
  public final EventDispenser<Map<Integer, Var>> varUpdate =
      new EventDispenser<Map<Integer, Var>>();

  private void initVarUpdateEvent() {
    msg.setEventListener(
        MsgTypes.EVT_CLB_UPDATE_VARS2,
        StdDecoders.VAR_LIST_DECODER,
        varUpdate);
  }

  /**
   * Passing an int[] directly always selects this overload, because the rate overload needs a
   * separate leading int.
   */
  public Response<Void> subscribeVars(int... varIds) {
    MessageWriter mw = new MessageWriter();
    mw.writeI32Arr(varIds);
    return msg.postCommand(MsgTypes.MSG_CLB_SUB_VARS, mw, StdDecoders.VOID, ctl);
  }

  public Response<Void> subscribeVars(int iv, int... varIds) {
    MessageWriter mw = new MessageWriter();
    // iv goes out as one byte ahead of the id list, under a separate message type.
    mw.writeI8(iv);
    mw.writeI32Arr(varIds);
    return msg.postCommand(MsgTypes.MSG_CLB_SUB_VARSRATE2, mw, StdDecoders.VOID, ctl);
  }

  public Response<Void> unsubscribeVars(int[] varIds) {
    MessageWriter mw = new MessageWriter();
    mw.writeI32Arr(varIds);
    return msg.postCommand(MsgTypes.MSG_CLB_UNSUB_VARS, mw, StdDecoders.VOID, ctl);
  }

  public Response<ClbError> getCurrentError() {
    return msg.postCommand(
        MsgTypes.MSG_CLB_CURRENT_ERR,
        null,
        new MessageDecoder<ClbError>() {
          @Override
          public ClbError decodeMessage(MessageReader mr) {
            return ClbError.fromReader(mr);
          }
        },
        ctl);
  }

  public Response<Map<Integer, Var>> getVars(int... varIds) {
    MessageWriter mw = new MessageWriter();
    mw.writeI32Arr(varIds);
    return msg.postCommand(MsgTypes.MSG_CLB_GET_VARS2, mw, StdDecoders.VAR_LIST_DECODER, ctl);
  }

  public Response<Var> getVar(int varId) {
    MessageWriter mw = new MessageWriter();
    mw.writeI32Arr(new int[] {varId});
    // Sends a one-element list and decodes with the single-variable decoder.
    return msg.postCommand(MsgTypes.MSG_CLB_GET_VARS2, mw, StdDecoders.VAR_LIST_DECODER_SINGLE, ctl);
  }

  public Response<Void> setVars(Map<Integer, Object> toModify) {
    MessageWriter mw = new MessageWriter();
    // The count is written as U16, then each entry is written as its id followed by its value in
    // the encoding its VarInfo defines.
    mw.writeU16(toModify.size());
    for (Map.Entry<Integer, Object> entry : toModify.entrySet()) {
      int varId = entry.getKey();
      mw.writeI32(varId);
      // An unregistered id throws here before anything is posted, so no part of the batch is sent.
      if (!ProcVar.VAR_INFO.containsKey(varId)) {
        throw new MessageException(
            String.format("Unknown variable ID: %08x", varId));
      }
      VarInfo vi = ProcVar.VAR_INFO.get(varId);
      vi.write(mw, entry.getValue());
    }
    return msg.postCommand(MsgTypes.MSG_CLB_SET_VARS, mw, StdDecoders.VOID, ctl);
  }

  public Response<Void> setVar(int varId, Object obj) {
    // Wraps one entry in a map, so the message carries a count of 1.
    return setVars(Collections.singletonMap(varId, obj));
  }
}
