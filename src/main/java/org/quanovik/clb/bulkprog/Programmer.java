/*
 * Programs one CLB as a state machine, run on a pool thread. run opens a Control connection and
 * loops under the object's monitor, calling nextStep and then waiting up to a second. Each step
 * sends an asynchronous request and enters a PENDING state. The response handler or FWUpdate
 * listener callback then moves the machine to the matching DONE state, to RETRY or to FINISHED
 * through updateState, whose notify wakes the loop. After a boot, a shared scheduler polls the
 * firmware version once a second until the CLB reports it or the wait runs out.
 */
package org.quanovik.clb.bulkprog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.ImageWithInfo;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.FWUpdate;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.ResponseHandler;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.Var;

import zalrolio.batchbar.ProgressBar;
import zalrolio.batchbar.SimpleProgressBarRenderer;

public class Programmer implements FWUpdate.FWUpdateListener, Runnable {
	public interface LogOut {
		void log(String msg);
	}
	
	/**
	 * In a PENDING state a request is outstanding and nextStep does nothing; a DONE state makes
	 * nextStep start the following step. Each state's text is shown on the CLB's progress bar.
	 */
	enum State {
		IDLE("Idle"),
		
		CHECK_CONNECTION_PENDING("Connecting"),
		CHECK_CONNECTION_DONE("Connection success"),
		
		CHECK_VALID_FW_PENDING("Checking CLB firmware"),
		CHECK_VALID_FW_DONE("Checking CLB firmware done"),
		
		CHECK_OVERWRITABLE_PENDING("Checking if updatable"),
		CHECK_OVERWRITABLE_DONE("Checking if updatable done"),
		
		PROGRAMMING_PENDING("Programming CLB"),
		PROGRAMMING_DONE("Programming CLB done"),
		
		VALIDATIION_PENDING("Validating CLB"),
		VALIDATION_DONE("Validating CLB done"),
		
		BOOTING_PENDING("Rebooting"),
		BOOTING_DONE("Checking version"),
		
		FINISHED("Finished"),
		RETRY("Retrying");
		
		String _hr;
		State(String hr) {
			_hr = hr;
		}
		
		String humanReadable() {
			return _hr;
		}
	};
	
	/**
	 * A single daemon thread shared by all Programmers, so the firmware checks of all CLBs run one
	 * after another and never keep the JVM alive.
	 */
	private static final ScheduledExecutorService SES = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
		
	});
	
	
	
	
	/**
	 * Number of once-a-second checkFw ticks to wait for the rebooted CLB to report its version.
	 */
	private static final int MAX_FW_WAIT = 60;
	/**
	 * Number of ticks after boot before the first version request is sent.
	 */
	private static final int CHECK_AFTER = 10;

	
	/**
	 * Volatile because callbacks on other threads write it while run reads it.
	 */
	public volatile State _state = State.IDLE;
	
	private String _ip;
	private Args _args;

	/**
	 * While booting, these also count elapsed checkFw ticks against MAX_FW_WAIT; updateState
	 * resets both to zero.
	 */
	private int _progress;
	private int _maxProgress;
	ScheduledFuture<?> _sf;
	private Control _ctrl;
	private final ImageWithInfo _iwi;
	private FWUpdate _fu;
	/**
	 * Holds the outstanding SYS_BUILD request across checkFw ticks; null means none has been sent
	 * yet.
	 */
	private Response<Map<Integer, Var>> _varRsp;
	private final LogOut _log;
	/**
	 * Counts RETRY transitions over the whole run; going back to IDLE does not reset it.
	 */
	private int _retries = 0;
	ProgressBar _pb; 
	
	public Programmer(String ip, Args args, ImageWithInfo iwi, LogOut log) {
		_ip = ip;
		_iwi = iwi;
		_args = args;
		_log = log;
		_pb = new ProgressBar(ip, 0, 0, "Pending", new SimpleProgressBarRenderer(), 1);
	}
	
	private void log(String message) {
		_log.log(String.format("%15s: %s", _ip, message));
	}
	
	private void setProgress(int cur, int max) {
		_pb.update(cur, max);
		_maxProgress = max;
		_progress = cur;
	}
	
	/**
	 * Synchronized so that notify holds the monitor run waits on. Callback threads can enter
	 * because run's wait releases that monitor.
	 */
	private synchronized void updateState(State state) {
		_pb.update(0, 0, state.humanReadable());
		
		_state = state;
		_maxProgress = 0;
		_progress = 0;
		
		this.notify();
	}
	private void fail(String msg, boolean retry) {
		log(String.format("Failed because of %s", msg));
		if(retry) {
			updateState(State.RETRY);
		} else {
			updateState(State.FINISHED);
		}
	}

	private void checkConnection() {
		updateState(State.CHECK_CONNECTION_PENDING);
		_ctrl.sys.ping().setHandler(new ResponseHandler<Void>() {
			@Override
			public void responseValue(Response<Void> r, Void value) {
				updateState(State.CHECK_CONNECTION_DONE);
			}
			public void responseException(Response<Void> r, Exception e) {
				fail("Could not connect to CLB", true);
			}
		});
	}
	
	private void detectFw() {
		updateState(State.CHECK_VALID_FW_PENDING);
		_ctrl.clb.getVars(new int[] {ProcVar.SYS_BOARD, ProcVar.SYS_IMGTYPE}).setHandler(new ResponseHandler<Map<Integer,Var>>() {
			
			@Override
			public void responseValue(Response<Map<Integer, Var>> r, Map<Integer, Var> value) {
				if(! value.containsKey(ProcVar.SYS_BOARD)) {
					fail("SYS_BOARD not found", false);
					return;
				}
				// The board id read from the CLB must equal the one recorded in the image info.
				if(value.get(ProcVar.SYS_BOARD).I() == _iwi.info.clbBoard) {
					updateState(State.CHECK_VALID_FW_DONE);
				} else {
					fail("CLB board does not match image", false);
				}
			}
			
			public void responseException(Response<Map<Integer, Var>> r, Exception e) {
				fail(e.getMessage(), true);
			}
		});
	}
	
	private void detectOverwritabe() {
		updateState(State.CHECK_OVERWRITABLE_PENDING);
		_ctrl.sys.getImageInfo().setHandler(new ResponseHandler<ImageInfo[]>() {

			@Override
			public void responseValue(Response<ImageInfo[]> r, ImageInfo[] value) {
				// Counts image slots whose type is not NONE and remembers the position of the
				// first one. For example, slots NONE, V2 at 1, NONE with --pos 1 give one image at
				// the target position. Programming is then refused, because it would overwrite the
				// only usable image.
				int noOfImages = 0;
				int firstImage = -1;
				
				for(ImageInfo ii: value) {
					if(ii.infoType != ImageInfoType.NONE) {
						noOfImages += 1;
						if(firstImage == -1 )
							firstImage = ii.pos;
					}
				}
				
				if(noOfImages == 1 && firstImage == _args.pos) {
					fail("Can't overwrite only usable image", false);
					return;
				}
				
				updateState(State.CHECK_OVERWRITABLE_DONE);
			}

			public void responseException(Response<ImageInfo[]> r, Exception e) {
				fail(e.getMessage(), true);
			}
		});
	}
	
	public void updateVerifyProgress(int chunk, int chunkMax) {
		setProgress(chunk, chunkMax);
	}
	
	public void updateComplete() {
		updateState(State.PROGRAMMING_DONE);
	}
	
	
	public void verifyComplete(int chunks, List<Integer> failedChunks) {
		if(!failedChunks.isEmpty()) {
			fail(String.format("%d chunks failed to verify", failedChunks.size()), true);
			return;
		}
		updateState(State.VALIDATION_DONE);
	}
	
	public void updateVerifyFailed(Exception e) {
		fail(e.getMessage(), true);
	}

	private void program() {
		updateState(State.PROGRAMMING_PENDING);
		try {
			// For position 0, unlockGolden must complete first; get blocks until the CLB answers.
			if(_args.pos == 0)
				_ctrl.sys.unlockGolden().get();
			_fu = new FWUpdate(_ctrl, _iwi.data, _args.pos, this);
			// Writes the image with start(false); validate later reuses this same FWUpdate with
			// start(true).
			_fu.start(false);
		} catch (IOException | CommandException e) {
			fail(e.getMessage(), true);
		}
	}
	
	private void validate() {
		updateState(State.VALIDATIION_PENDING);
		try {
			_fu.start(true);
		} catch (IOException | CommandException e) {
			fail(e.getMessage(), true);
		}
	}
	
	/**
	 * Runs once per second on SES. Ticks 1 to 10 only count. From tick 11 it sends a SYS_BUILD
	 * request, then on later ticks reads the reply once it completes, resending a request that was
	 * lost. At tick 60 with no answer, the CLB is given up as "Lost image". Every path that
	 * settles the outcome cancels _sf so the polling stops.
	 */
	private void checkFw() {
		if(_args.no_version) {
			log("Firmware updated (check skipped due to no-check)");
			updateState(State.BOOTING_DONE);
			_sf.cancel(false);
			return;
		}
		setProgress(_progress + 1, _maxProgress);
		
		if(_progress >= _maxProgress) {
			_sf.cancel(false);
			fail("Lost image", false);
			_varRsp = null;
			return;
		}
		if(_progress <= CHECK_AFTER)
			return;
		
		// SYS_BUILD holds the build info with the firmware version
		if(_varRsp == null) {
			_varRsp = _ctrl.clb.getVars(new int[] {ProcVar.SYS_BUILD});
		} else if(_varRsp.isCompleted()) {
			if(_varRsp.isLost()) {
				_varRsp = _ctrl.clb.getVars(new int[] {ProcVar.SYS_BUILD});
				return;
			} else if(_varRsp.hasException() == true) {
				fail(String.format("Failed to retrieve firmware version: %s", _varRsp.getException().getMessage()), false);
			} else {
				Map<Integer, Var> v = null;
				try {
					v = _varRsp.get();
				} catch (CommandException e) {
				}
				if(v == null || !v.containsKey(ProcVar.SYS_BUILD)) {
					fail("Failed to retrieve firmware version: No system build info", false);
				} else {
					// The build info bytes are decoded as ASCII for the log message.
					String version = new String(v.get(ProcVar.SYS_BUILD).BA(), StandardCharsets.US_ASCII);
					log(String.format("Firmware updated to '%s'", version));
					updateState(State.BOOTING_DONE);
				}
			}
			_varRsp = null;
			_sf.cancel(false);
		}
	}
	
	private void boot() {
		updateState(State.BOOTING_PENDING);
		try {
			_ctrl.sys.boot(_args.pos).get();
			// Sets the tick budget that checkFw counts against. It must come after updateState,
			// which zeroes it.
			setProgress(0, MAX_FW_WAIT);
			_sf = SES.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					checkFw();
				}
			}, 1, 1, TimeUnit.SECONDS);
		} catch (CommandException e) {
			fail(e.getMessage(), true);
		}
	}
	
	/**
	 * With --no-check, CHECK_CONNECTION_DONE falls through both check cases straight to program.
	 * PENDING states and FINISHED reach default and do nothing, so a one-second wait timeout never
	 * repeats a request.
	 */
	private void nextStep() {
		switch(_state) {
		case IDLE:
			checkConnection();
			break;
		case CHECK_CONNECTION_DONE:
			if (!_args.no_check) {
				detectFw();
				break;
			}
		case CHECK_VALID_FW_DONE:
			if (!_args.no_check) {
				detectOverwritabe();
				break;
			}
		case CHECK_OVERWRITABLE_DONE:
			program();
			break;
		case PROGRAMMING_DONE:
			if(_args.skipVerify) {
				if(_args.boot) {
					boot();
				} else {
					updateState(State.FINISHED);
				}
			} else {
				validate();
			}
			break;
		case VALIDATION_DONE:
			if(_args.boot) {
				boot();
			} else {
				updateState(State.FINISHED);
			}
			break;
		case BOOTING_DONE:
			updateState(State.FINISHED);
			break;
		case RETRY:
			_retries += 1;
			// Example with --retries 4: the fifth RETRY raises _retries to 5, which exceeds 4, so
			// the CLB finishes.
			if(_retries > _args.retries) {
				log("Failed too many times. Giving up.");
				updateState(State.FINISHED);
			} else {
				log(String.format("Failed, retry %d of %d", _retries, _args.retries));
				updateState(State.IDLE);
			}
			break;
		
		default:
		}
	}
	
	@Override
	public void run() {
		log(String.format("Programming %s", _ip));
		_pb.setVisible(true);
		
		try {
			_ctrl = new Control(_ip);
		} catch (IOException e) {
			// A failed connection ends the run without any retries.
			fail(e.getMessage(), false);
			_pb.setVisible(false);
			return;
		}
		try {
			 synchronized (this) {
				 // wait releases the monitor so callbacks can call updateState. Either their
				 // notify or the one-second timeout returns here to take the next step.
				 while(_state != State.FINISHED) {
					 nextStep();
					 this.wait(1000);
				 }
			 }
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			// Closed after the loop ends, whether by FINISHED or by interruption.
			_ctrl.close();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		_pb.setVisible(false);
	}
}
