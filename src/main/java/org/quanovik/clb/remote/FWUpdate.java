package org.quanovik.clb.remote;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.quanovik.clb.ImageTools;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.ResponseException;
import org.quanovik.clb.remote.msg.ResponseHandler;

/**
 * Update the CLB image using a
 * bitstream file with sequential 512 byte blocks.
 */
public class FWUpdate {

	/**
	 * Every failure and completion callback runs after doFinish, so the transfer is already closed
	 * when the listener hears of it.
	 */
	public static interface FWUpdateListener {
		// called after every block
		public void updateVerifyProgress(int n, int total);
		// called when verify finished
		public void verifyComplete(
				int n, List<Integer> failedChunks);
		// called when update ok
		public void updateComplete();
		// called when verify/update failed
		public void updateVerifyFailed(Exception ex);
	}

	/**
	 * Handles one sendUpdate reply. A success moves on to the next lower block; a failure resends
	 * the same block.
	 */
	private class UpdateHandler
			implements ResponseHandler<Void> {
		@Override
		public void responseValue(Response<Void> resp,
				Void r) {
			_retries = 0;
			// Blocks run from the last one down to 0, so a reply for block 0 means the whole image
			// is through. With 3 chunks, the replies for blocks 2, 1 and 0 report progress 0, 1
			// and then 3 of 3.
			if (_chunkNo > 0) {
				_lst.updateVerifyProgress(
						_chunks-1-_chunkNo, _chunks);
				// do next block
				try {
					doBlock(true, false);
				} catch (Exception ex) {
					// oops...
					doFinish(false);
					_lst.updateVerifyFailed(ex);
				}
			} else {
				// finished
				_lst.updateVerifyProgress(_chunks, _chunks);
				doFinish(false);
				_lst.updateComplete();
			}
		}

		@Override
		public void responseException(
				Response<Void> resp, Exception ex) {
			// The counter resets on every success, so this limits failures of one block in a row.
			// The tenth failed attempt ends the run.
			_retries += 1;
			if (_retries < MAX_RETRIES) {
				// retry same block
				try {
					doBlock(false, false);
				} catch (Exception ex2) {
					// oops...
					doFinish(false);
					_lst.updateVerifyFailed(ex2);
				}
			} else {
				// no more retries, failed
				doFinish(false);
				_lst.updateVerifyFailed(ex);
			}
		}
	}
	private final UpdateHandler _updateHandler;

	private class VerifyHandler
			implements ResponseHandler<Boolean> {
		@Override
		public void responseValue(
				Response<Boolean> resp, Boolean r) {
			_retries = 0;
			if (!r) 
				_failedChunks.add(_chunkNo);
			if (_chunkNo > 0) {
				_lst.updateVerifyProgress(
						_chunks-1-_chunkNo, _chunks);
				// do next block
				try {
					doBlock(true, true);
				} catch (Exception ex) {
					// oops...
					doFinish(true);
					_lst.updateVerifyFailed(ex);
				}
			} else {
				// finished
				_lst.updateVerifyProgress(_chunks, _chunks);
				doFinish(true);
				_lst.verifyComplete(_chunks, _failedChunks);
			}
		}

		@Override
		public void responseException(
				Response<Boolean> resp, Exception ex) {
			_retries += 1;
			// The two codes that switch CRC off leave the retry count at zero; every other failure
			// counts.
			if (ex instanceof ResponseException
					&& _canDoCRC) {
				ResponseException ex2 = ResponseException
						.class.cast(ex);
				if (ex2.getCode() == 0xC
						|| ex2.getCode() == 0x10202) {
					// these codes mean the remote
					// cannot verify by CRC, so fall
					// back to verifying with the data:
					_canDoCRC = false;
					// don't increase retries:
					_retries = 0;
				}
			}
			if (_retries < MAX_RETRIES) {
				// no need to add failed chunk
				// retry same block
				try {
					// next is false, so _buf still holds the same block and is resent unchanged,
					// perhaps now as data instead of a CRC.
					doBlock(false, true);
				} catch (Exception ex2) {
					// oops...
					doFinish(true);
					_lst.updateVerifyFailed(ex2);
				}
			} else {
				// no more retries, failed
				doFinish(true);
				_lst.updateVerifyFailed(ex);
			}
		}
	}
	private final VerifyHandler _verifyHandler;

    private static final int MAX_RETRIES = 10;
    private static final int CHUNK_SIZE = 512;
    private final int _chunks;
    private final byte[] _data; // data to send
    private final byte[] _buf = new byte[CHUNK_SIZE];
    private final Control _ctrl;
    private final FWUpdateListener _lst;
	private final int _imgIdx;
	private int _chunkNo;
	private int _retries;
	private boolean _done;
	private boolean _canDoCRC = true;
	private final CRC32 _crc32 = new CRC32();
	private List<Integer> _failedChunks;

	public FWUpdate(Control ctrl, File binFile,
			int imgIdx, FWUpdateListener lst) 
			throws IOException {
		this(ctrl, ImageTools.readFully(binFile),
				imgIdx, lst);
	}

	public FWUpdate(Control ctrl, byte data[],
			int imgIdx, FWUpdateListener lst) {
		if (ctrl == null)
			throw new NullPointerException("ctrl");
		if (data == null)
			throw new NullPointerException("bitFile");
		if (lst == null)
			throw new NullPointerException("lst");
		if (imgIdx < 0 || imgIdx > 3)
			throw new IllegalArgumentException(
					"imgIdx must be 0 to 3");
		// This rounds up. 1300 bytes give 3 chunks, the last holding 276 data bytes and 236 bytes
		// of 0xFF padding.
		_chunks = (data.length + CHUNK_SIZE - 1)
				/ CHUNK_SIZE;
		_ctrl = ctrl;
		// The array is kept, not copied, so it must stay unchanged until the transfer finishes.
		_data = data;
		_imgIdx = imgIdx;
		_lst = lst;
		_done = false;
		_updateHandler = new UpdateHandler();
		_verifyHandler = new VerifyHandler();
	}

	/**
	 * Update or verify, using the remote control
	 * available at ctrl,
	 * the bitstream file on the host filesystem,
	 * using remote image index imgIdx (0..3),
	 * calling the listener lst on different 
	 * occasions.
	 * Note: this call issues calls on the Control
	 * object. You should not use those objects
	 * on some other thread at the same time.
	 * @param verify if true, check, no WRITE.
	 * if false, do WRITE.
	 */
	public void start(boolean verify)
			throws IOException, CommandException {
		// first disable Control batch mode:
		_ctrl.setBatchMode(false); 
		// then stop GOLDEN
		try {
			// Only a CommandException from stopping is ignored, and the run goes ahead.
			_ctrl.sys.stopGolden().get(); 
			// TODO: if error, should we proceed anyway?
		} catch (CommandException ex) {
			// ignored
		}
		if (!verify) {	
			// clean up:
			try {
				_ctrl.sys.endUpdate();
			} catch (Exception ex1) {
				// ignored
			}
			// start update:
			_ctrl.sys.startUpdate(
					_imgIdx, _chunks).get();
			// send an all 0xFF block 0 first
		    Arrays.fill(_buf, (byte)0xFF);
			// Block 0 holds all 0xFF until the very end, when the descending run writes its real
			// contents last.
			_ctrl.sys.sendUpdate(0, _buf).get();
		}
		// start by the end in the first call
		_chunkNo = _chunks;
		_retries = 0;
		_done = false;
		if (verify) {
			_failedChunks = new ArrayList<Integer>();
			doBlock(true, true);
		} else {
			doBlock(true, false);
		}
	}

	// load given chunk to buf, padding with 0xFF
	private void loadToBuf(int chunk) {
		int remain = _data.length - chunk*CHUNK_SIZE;
		if (remain >= CHUNK_SIZE) {
			System.arraycopy(_data, chunk*CHUNK_SIZE,
					_buf, 0, CHUNK_SIZE);
		} else {
			System.arraycopy(_data, chunk*CHUNK_SIZE,
					_buf, 0, remain);
			Arrays.fill(_buf, remain, 
					CHUNK_SIZE, (byte)0xFF);
		}
	}
	
	// do one block. advances to next one if next is true
	// do in asyn fashion.
	private void doBlock(boolean next, boolean verify)
			throws IOException {
		// Once doFinish has run, late replies and retries send nothing more.
		if (_done) return;
		if (next) {
			_chunkNo -= 1;
			loadToBuf(_chunkNo);
		}
		// async on purpose
		if (verify) {
			if (_canDoCRC) {
				_crc32.reset();
				_crc32.update(_buf);
				// bitwise inverted 32 bit CRC:
				long crc32 = _crc32.getValue()
						^ 0xFFFFFFFFL; 
				_ctrl.sys.verify(_imgIdx,
						_chunkNo, crc32).setHandler(
								_verifyHandler);
			} else {
				_ctrl.sys.verify(_imgIdx,
						_chunkNo, _buf).setHandler(
								_verifyHandler);
			}
		} else {
			_ctrl.sys.sendUpdate(_chunkNo, _buf)
				.setHandler(_updateHandler);
		}
	}

	/**
	 * All errors are swallowed here so the listener call that follows always runs. endUpdate is
	 * sent only after writing, never after verifying.
	 */
	private void doFinish(boolean verify) {
		try {
			_done = true;
			if (!verify) {
				try {
					_ctrl.sys.endUpdate();
				} catch (Exception ex1) {
					// ignored
				}
			}
			_ctrl.setBatchMode(false);
		} catch (Exception ex) {
			// on purpose ignored
		}
	}

	//--- static: easy updater
	
	/**
	 * Shorthand class for updating.
	 * Basically, creates and starts (no verify)
	 * an FWUpdate object.
	 * Be careful with CommandException
	 */
	public static void updateImage(
			Control ctrl, File bitFile, 
			int imgIdx,
			FWUpdateListener lst) 
			throws IOException, CommandException {
		FWUpdate fwu = new FWUpdate(ctrl, bitFile, imgIdx, lst);
		// Only errors from setup are thrown from here. Later block failures reach the listener
		// alone.
		fwu.start(false);
	}
	
	public static void verifyImage(
			Control ctrl, File bitFile, 
			int imgIdx,
			FWUpdateListener lst) 
			throws IOException, CommandException {
		FWUpdate fwu = new FWUpdate(ctrl, bitFile, imgIdx, lst);
		fwu.start(true);
	}

}
