package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageDecoder;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.MessageWriter;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.StdDecoders;

/**
 * Base-board commands sent over the modem link. Each method posts one message through msg with ctl
 * and returns its Response.
 */
public class CmdBase extends Control.CommandGroup {
	CmdBase (Control ctl, MessageProcessor msg)
	{
		super (ctl, msg);
	}
	
	// ----------------------------------------------------------------------------------------------
	// BASE communication management over modem link
	// ----------------------------------------------------------------------------------------------

	/*
	 * Activate configuration
	 */
	public Response<Void> configure() {
		// There are no payload and no decoder, so the request carries no body and the reply has no
		// decoded value.
		return msg.postCommand (MsgTypes.MSG_BSE_CONFIGURE, null, null, ctl);
	}

	/*
	 * Reset board
	 */
	public Response<Void> reset() {
		return msg.postCommand (MsgTypes.MSG_BSE_RESET, null, null, ctl);
	}

	/*
	 * Send LBL command
	 */
	public Response<Void> lblCmd (int cmd) {
		MessageWriter mw = new MessageWriter();
		// The command goes out as a single signed-byte field.
		mw.writeI8 (cmd);
		return msg.postCommand (MsgTypes.MSG_BSE_LBL_CMD, mw, null, ctl);
	}

	/*
	 * Send debug command to modem connected EDFA and get reply from EDFA
	 */
	public Response<String> dbgEdfaCmd (String cmd) {		
		MessageWriter mw = new MessageWriter();
		mw.writeString (cmd);
		// This uses the STRING_LINIENT decoder, while dbgEdfaCmdReply decodes with
		// StdDecoders.STRING.
		return msg.postCommand (MsgTypes.MSG_BSE_EDFA_DBG_CMD, mw, StdDecoders.STRING_LINIENT, ctl);
	}


	/*
	 * Send debug command to modem connected EDFA and get reply from EDFA
	 */
	public Response<String> dbgEdfaCmdReply (String cmd) {		
		MessageWriter mw = new MessageWriter();
		mw.writeString (cmd);
		return msg.postCommand (MsgTypes.MSG_BSE_EDFA_DBG_CMDRPLY, mw, StdDecoders.STRING, ctl);
	}


	/**
	 * cmd and rpl are -1 when the reply did not carry them. data is the decoded array itself, with
	 * no copy made.
	 */
	public static class BpsReply {
		public final int cmd, rpl;
		public final byte[] data;

		private BpsReply (int cmd, int rpl, byte[] data)
		{
			this.cmd = cmd;
			this.rpl = rpl;
			this.data = data;
		}
	}


	private static final MessageDecoder<BpsReply> BPS_DB_CMD_RPLY_DECODER = new MessageDecoder<BpsReply> () {
		public BpsReply decodeMessage (MessageReader mr) {
			// The data is prefixed by an unsigned one-byte length, so it holds 0 to 255 bytes.
			byte[] respData = new byte [mr.readU8()];
			for (int i=0; i < respData.length; ++i)
				respData[i] = mr.readI8();
			
			// command and reply codes are only present when exactly two bytes remain
			int cmd, rpl;
			if (mr.available() == 2) {
				cmd = mr.readU8();
				rpl = mr.readU8();
			} else
				cmd = rpl = -1;
				

			return new BpsReply(cmd, rpl, respData);
		}
	};

	/*
	 * Send debug command to modem connected BPS and get reply from BPS
	 */
	public Response<BpsReply> dbgBpsCmdReply (int cmd, byte[] data, int expReply, int expReplyLen) {		
		MessageWriter mw = new MessageWriter();
		// The wire order is cmd, expReply, expReplyLen, data length, then data. Each int keeps
		// only its low 8 bits. For example, 0x1C8 becomes (byte) 0xC8.
		mw.writeU8 ((short) (byte) cmd);
		mw.writeU8 ((short) (byte) expReply);
		mw.writeU8 ((short) (byte) expReplyLen);

		// A null array and an empty array encode the same way: a zero length and no data bytes.
		if (data == null || data.length==0)
			mw.writeU8 ((short) 0);
		else {
			// The length field is one unsigned byte, so callers keep data at 255 bytes or fewer.
			mw.writeU8 ((short) data.length);
			mw.writeFixedArrayI8 (data);
		}

		return msg.postCommand (MsgTypes.MSG_BSE_BPS_DBG_CMDRPLY, mw, BPS_DB_CMD_RPLY_DECODER, ctl);
	}


}
