package org.quanovik.clb.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.TestImage;
import org.quanovik.clb.remote.CmdBase.BpsAlarmState;
import org.quanovik.clb.remote.CmdBase.BpsSwitchState;
import org.quanovik.clb.remote.msg.MessageException;
import org.quanovik.clb.remote.msg.MessageLostException;
import org.quanovik.clb.remote.msg.MessageProcessor;
import org.quanovik.clb.remote.msg.MessageReader;
import org.quanovik.clb.remote.msg.Response;
import org.quanovik.clb.remote.msg.ResponseBatch;
import org.quanovik.clb.remote.msg.ResponseException;
import org.quanovik.clb.remote.msg.ResponseHandler;
import org.quanovik.clb.remote.msg.ResponseQueue;
import org.quanovik.clb.remote.pv.ProcVar;
import org.quanovik.clb.remote.pv.VarCache;
import org.quanovik.clb.remote.pv.VariableListener;
import org.quanovik.clb.remote.stack.MCFMessage;
import org.quanovik.clb.remote.stack.MCFMessage.MessageClass;
import org.quanovik.tools.Logger;

import clbstandin.ClbStandIn;

/** The library's jobs, through Control, against an in-process stand-in board. */
class LibraryTest {
    private static final String ADDR = "127.0.0.11";
    /** Nothing listens here: requests to it are never answered. */
    private static final String SILENT = "127.0.0.99";
    /** A board that refuses every request. */
    private static final String BUSY = "127.0.0.14";

    /**
     * Recreated for every test, so each test starts in IDLE with empty image slots.
     */
    private ClbStandIn board;
    private Control ctrl;

    @BeforeEach
    void start() throws Exception {
        board = new ClbStandIn((Inet4Address) InetAddress.getByName(ADDR));
        ctrl = new Control(ADDR);
    }

    @AfterEach
    void stop() throws Exception {
        // The Control is closed before the board it talks to.
        ctrl.close();
        board.close();
    }

    /**
     * Polls up to 50 times, 100 ms apart, so about 5 seconds. It returns the last state seen,
     * which may still differ from expected; the caller's assertEquals reports that. The null start
     * makes the first poll always run.
     */
    private ClbState awaitState(ClbState expected) throws Exception {
        ClbState state = null;
        for (int i = 0; i < 50 && state != expected; i++) {
            Thread.sleep(100);
            state = ctrl.clb.getState().get();
        }
        return state;
    }

    @Test
    void connectsAndPings() throws Exception {
        // A Void response completes with null.
        assertNull(ctrl.sys.ping().get());
        assertFalse(ctrl.isBroadcast());
    }

    @Test
    void batchModeHoldsMessagesUntilFlush() throws Exception {
        // In batch mode nothing is sent yet, so after 300 ms the ping is still pending. flush
        // sends both requests, the loop waits up to about 1 second for the reply, and batch mode
        // stays on afterwards.
        ctrl.setBatchMode(true);
        Response<Void> ping = ctrl.sys.ping();
        Response<ClbState> state = ctrl.clb.getState();
        Thread.sleep(300);
        assertFalse(ping.isCompleted());
        ctrl.flush();
        for (int i = 0; i < 50 && !state.isCompleted(); i++)
            Thread.sleep(20);
        assertTrue(ping.isCompleted());
        assertEquals(ClbState.IDLE, state.poll());
        assertTrue(ctrl.isBatchMode());
    }

    @Test
    void stateChangesAreSentAsEvents() throws Exception {
        BlockingQueue<ClbState> events = new LinkedBlockingQueue<>();
        // The listener gets states the board pushes. eventTarget is requested before the event is
        // triggered, as the var-cache test also does before waiting for pushed updates.
        ctrl.clb.stateChange.add((context, state) -> events.add(state));
        ctrl.sys.eventTarget().get();
        ctrl.clb.event(ClbEvent.INIT).get();
        assertEquals(ClbState.STANDBY, events.poll(5, TimeUnit.SECONDS));
        assertEquals(ClbState.STANDBY, ctrl.clb.getState().get());
    }

    @Test
    void refusedEventIsDecodedIntoTheBoardsError() throws Exception {
        // START is not allowed in IDLE. The refusal carries INV_STATE and a context whose first
        // pair is the current state and whose second value is the refused event.
        ResponseException e = assertThrows(ResponseException.class, () -> ctrl.clb.event(ClbEvent.START).get());
        assertEquals(ClbError.ErrorCode.INV_STATE.getCode(), e.getCode());
        ClbError.KeyVal[] ctx = e.getError().locs[0].ctx;
        assertEquals("state", ctx[0].key);
        assertEquals(ClbState.IDLE.getId(), ctx[0].val);
        assertEquals(ClbEvent.START.getId(), ctx[1].val);
        assertEquals(0xC2, e.getContext().type);

        // The _error event is accepted in IDLE and leaves the board in ERROR, with a SYSTEM error.
        ctrl.clb.event(ClbEvent._ERROR).get();
        assertEquals(ClbState.ERROR, ctrl.clb.getState().get());
        assertEquals(ClbError.ErrorCode.SYSTEM.getCode(), ctrl.clb.getCurrentError().get().code);
    }

    @Test
    void eventsAreScheduledOrSentWithoutReply() throws Exception {
        // schEvent takes epoch seconds. Two seconds ahead, the state is still IDLE at once, and
        // awaitState then waits for STANDBY.
        ctrl.clb.schEvent(ClbEvent.INIT, System.currentTimeMillis() / 1000 + 2).get();
        assertEquals(ClbState.IDLE, ctrl.clb.getState().get());
        assertEquals(ClbState.STANDBY, awaitState(ClbState.STANDBY));
        // mcEvent gives nothing to wait on, so the state change is found by polling.
        ctrl.clb.mcEvent(ClbEvent.CONFIGURE);
        assertEquals(ClbState.READY, awaitState(ClbState.READY));
    }

    @Test
    void variablesAreSetReadAndPublishedToVarCache() throws Exception {
        int id = ProcVar.OPT_CHAN_ENABLE;
        VarCache cache = new VarCache();
        BlockingQueue<Collection<Integer>> updated = new LinkedBlockingQueue<>();
        cache.addVarListener(List.of(id), new VariableListener() {
            @Override
            public void variablesUpdated(Collection<Integer> varIds) {
                updated.add(varIds);
            }

            @Override
            public void variablesStaged(Collection<Integer> varIds) {
            }
        });
        ctrl.sys.eventTarget().get();
        // Only the subscribed variable is copied into the cache, as a long.
        ctrl.clb.varUpdate.add((context, vars) -> {
            if (vars.containsKey(id))
                cache.update(Map.of(id, vars.get(id).L()));
        });
        ctrl.clb.subscribeVars(new int[] {id}).get();

        // A staged value is visible through getStaged but not through get until it has been sent
        // and the board has pushed it back.
        cache.stage(id, 5L);
        assertEquals(5L, cache.getStaged(List.of(id)).get(id));
        assertTrue(cache.get(List.of(id)).isEmpty());
        // flushStaged hands the staged values to setVars. The board's update then reaches the
        // cache listener with just this id.
        ctrl.clb.setVars(cache.flushStaged()).get();
        assertEquals(List.of(id), new ArrayList<>(updated.poll(5, TimeUnit.SECONDS)));
        assertEquals(5L, cache.get(List.of(id)).get(id));
        assertEquals(5L, ctrl.clb.getVar(id).get().L());
        cache.stage(id, 7L);
        // Staging the same variable again replaces the earlier staged value, so only 5 is kept.
        cache.stage(id, 5L);
        assertEquals(5L, cache.getStaged(List.of(id)).get(id));

        ctrl.clb.setVar(ProcVar.BSE_EDFA_SETP_WR, 2.5).get();
        assertEquals("2.500000", ctrl.clb.getVar(ProcVar.BSE_EDFA_SETP_WR).get().toString());
        assertEquals(2, ctrl.clb.getVars(ProcVar.SYS_BOARD).get().get(ProcVar.SYS_BOARD).I());
        // sys.board is read-only, so the board refuses the write.
        assertThrows(ResponseException.class, () -> ctrl.clb.setVar(ProcVar.SYS_BOARD, 3).get());
    }

    /**
     * Turns the firmware callbacks into one future. Verification completes it with the failed
     * chunk numbers, a finished update with an empty list, and a failure exceptionally. Progress
     * reports are ignored.
     */
    private static class UpdateListener implements FWUpdate.FWUpdateListener {
        final CompletableFuture<List<Integer>> done = new CompletableFuture<>();

        @Override
        public void updateVerifyProgress(int n, int total) {
        }

        @Override
        public void verifyComplete(int n, List<Integer> failedChunks) {
            done.complete(failedChunks);
        }

        @Override
        public void updateComplete() {
            done.complete(List.of());
        }

        @Override
        public void updateVerifyFailed(Exception ex) {
            done.completeExceptionally(ex);
        }
    }

    /**
     * Writes or verifies the image in slot 1 and waits up to 20 seconds for the listener's result.
     */
    private static List<Integer> run(Control ctrl, File image, boolean verify) throws Exception {
        UpdateListener l = new UpdateListener();
        if (verify)
            FWUpdate.verifyImage(ctrl, image, 1, l);
        else
            FWUpdate.updateImage(ctrl, image, 1, l);
        return l.done.get(20, TimeUnit.SECONDS);
    }

    /** Answers every request on the socket with a DEV_BUSY error, until the socket closes. */
    private static void refuseAll(DatagramSocket s) {
        byte[] buf = new byte[2048];
        // The error content is the DEV_BUSY code followed by a zero byte.
        byte[] busy = {(byte) ClbError.ErrorCode.DEV_BUSY.getCode(), 0};
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                // A datagram may hold several messages. Each one gets an error reply with the same
                // type and id, sent back to the sender.
                for (MCFMessage m : MCFMessage.decode(p.getData(), p.getLength())) {
                    byte[] out = new MCFMessage(MessageClass.error, m.type, m.id, busy).encode();
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Test
    void firmwareIsUpdatedVerifiedAndListed(@TempDir Path dir) throws Exception {
        // Uses revision 42, commit "c0ffee", board type 2 and a 1300-byte body.
        File image = TestImage.writeV2(dir.resolve("img.bin").toFile(), 42, "c0ffee", 2, 1300);
        run(ctrl, image, false);
        assertEquals(List.of(), run(ctrl, image, true));
        byte[] head = Arrays.copyOf(java.nio.file.Files.readAllBytes(image.toPath()), 256);
        // readFlash(1, 0) returns 256 bytes equal to the start of the file just written to slot 1.
        assertArrayEquals(head, ctrl.dbg.readFlash(1, 0).get());

        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            f.seek(600);
            // XOR with 0x55 always changes the byte at offset 600. Verification then reports only
            // chunk 1.
            f.write(0x55 ^ f.read());
        }
        assertEquals(List.of(1), run(ctrl, image, true));
        Control busy = new Control(BUSY);
        // The test binds its own socket on the BUSY address at the protocol port and refuses every
        // request there. Verification through that Control fails, with the ResponseException as
        // the cause.
        try (DatagramSocket refusing = new DatagramSocket(new InetSocketAddress(BUSY, MessageProcessor.PORT))) {
            new Thread(() -> refuseAll(refusing)).start();
            ExecutionException e = assertThrows(ExecutionException.class, () -> run(busy, image, true));
            assertInstanceOf(ResponseException.class, e.getCause());
        } finally {
            busy.close();
        }

        // Slot 0 was never written; slot 1 holds the header fields of the image.
        ImageInfo[] infos = ctrl.sys.getImageInfo().get();
        assertEquals(ImageInfoType.NONE, infos[0].infoType);
        assertEquals(ImageInfoType.V2, infos[1].infoType);
        assertEquals("c0ffee", infos[1].commit);
        assertEquals(42, infos[1].fwRev);

        CmdSystem.RtConfig rt = ctrl.sys.getRtConfig().get();
        rt.rtImage = 2;
        // The runtime config is read, changed and written back whole, and the new rtImage reads
        // back.
        ctrl.sys.setRtConfig(rt).get();
        assertEquals(2, ctrl.sys.getRtConfig().get().rtImage);

        ctrl.sys.boot(1).get();
        assertEquals(42, ctrl.sys.dateRev().get().swDateRev);
        // Slot 2 was never programmed in this test, so booting it is refused.
        assertThrows(ResponseException.class, () -> ctrl.sys.boot(2).get());
    }

    @Test
    void goldenImageNeedsUnlock() throws Exception {
        // Slot 0 is refused until unlockGolden. In this test endUpdate is called between the
        // unlock and the next startUpdate.
        assertThrows(ResponseException.class, () -> ctrl.sys.startUpdate(0, 1).get());
        ctrl.sys.unlockGolden().get();
        ctrl.sys.endUpdate().get();
        ctrl.sys.startUpdate(0, 1).get();
    }

    @Test
    void logsAreReadLiveAndPaged() throws Exception {
        // Each ping adds one log line, so 12 pings give 12 lines, and lastId equals the line
        // count.
        for (int i = 0; i < 12; i++)
            ctrl.sys.ping().get();
        CmdSystem.LogData live = ctrl.sys.logGet(0).get();
        assertEquals(live.lastLines.length, live.lastId);
        assertEquals(12, live.lastLines.length);
        // Lines are numbered from 1, so the twelfth starts with "12 ".
        assertTrue(live.lastLines[11].startsWith("12 ") && live.lastLines[11].contains("request 0x081"));
        // Reading from lastId returns an empty page, which is how paging knows it has reached the
        // end.
        assertEquals(0, ctrl.sys.logGet(live.lastId).get().lastLines.length);

        List<String> lines = new ArrayList<>();
        CompletableFuture<Exception> finished = new CompletableFuture<>();
        // The persistent log streams the last 12 lines through newLine, then calls finished with
        // null on success. The lines must match the live log's last 12.
        ctrl.sys.logPersistentGet(12, new CmdSystem.PersistentLogLines() {
            @Override
            public void newLine(String line) {
                lines.add(line);
            }

            @Override
            public void finished(Exception x) {
                finished.complete(x);
            }
        });
        assertNull(finished.get(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(live.lastLines).subList(live.lastLines.length - 12, live.lastLines.length), lines);
    }

    @Test
    void consoleBridgeEchoesOverItsPort() throws Exception {
        int[] ports = new int[2];
        // Free ports are found by binding port 0 and closing the socket; the bridge then binds
        // those ports.
        for (int i = 0; i < 2; i++)
            try (ServerSocket s = new ServerSocket(0)) {
                ports[i] = s.getLocalPort();
            }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ConsoleBridge bridge = new ConsoleBridge(ctrl, lo, ports[0], ports[1]);
        try (Socket s = new Socket(lo, ports[1])) {
            s.setSoTimeout(5000);
            s.getOutputStream().write("hello".getBytes());
            InputStream in = s.getInputStream();
            StringBuilder echo = new StringBuilder();
            while (echo.length() < 5) {
                int b = in.read();
                // Only data bytes are collected; 0xff and 0xf1 are skipped until five characters
                // have arrived.
                if (b != 0xff && b != 0xf1)
                    echo.append((char) b);
            }
            assertEquals("hello", echo.toString());
            // A second bridge on the same ports fails because they are still bound.
            assertThrows(BindException.class, () -> new ConsoleBridge(ctrl, lo, ports[0], ports[1]));
        } finally {
            bridge.shutdown();
        }
    }

    @Test
    void debugBusI2cAndUart() throws Exception {
        ctrl.dbg.busWrite(0x100, new int[] {1, 2, 3}).get();
        // 0x104 is the second word written at 0x100. The read-modify-write returns the old value
        // 2, and (2 & ~0x0F) | (0x39 & 0x0F) = 9 is what the read shows.
        assertArrayEquals(new int[] {2}, ctrl.dbg.busRmw(0x104, new int[] {0x39}, new int[] {0x0F}).get());
        assertArrayEquals(new int[] {1, 9, 3}, ctrl.dbg.busRead(0x100, 3).get());

        // The first byte selects register 0x10, and the next two bytes fill 0x10 and 0x11. The
        // one-byte write moves to register 0x11, so the read gives 0x22, then 0 from the unwritten
        // 0x12.
        ctrl.dbg.i2cWrite(CmdDebug.I2C1, 0x50, new byte[] {0x10, 0x11, 0x22}).get();
        ctrl.dbg.i2cWrite(CmdDebug.I2C1, 0x50, new byte[] {0x11}).get();
        assertArrayEquals(new byte[] {0x22, 0}, ctrl.dbg.i2cRead(CmdDebug.I2C1, 0x50, 2).get());
        // I2C2 is a separate bus, so it does not see the bytes written on I2C1.
        assertArrayEquals(new byte[] {0}, ctrl.dbg.i2cRead(CmdDebug.I2C2, 0x50, 1).get());

        ctrl.dbg.uartTx(CmdDebug.UART2, "abc").get();
        assertEquals("", ctrl.dbg.uartRx(CmdDebug.UART3).get());
        // Text sent on UART2 comes back only on UART2. It is returned once, and a second read is
        // empty.
        assertEquals("abc", ctrl.dbg.uartRx(CmdDebug.UART2).get());
        assertEquals("", ctrl.dbg.uartRx(CmdDebug.UART2).get());
    }

    @Test
    void networkTuningTsfpAndWhiteRabbit() throws Exception {
        ctrl.net.setMuxDest((Inet4Address) InetAddress.getByName("127.0.0.1")).get();
        ctrl.net.setWLTuneWord(10).get();
        // changeWLTuneWord adds to the current word: 10 + 5 = 15.
        ctrl.net.changeWLTuneWord(5).get();
        CmdNetwork.WlTuneInfo info = ctrl.net.getWlInfo().get();
        assertEquals(0xFF, info.tuneProc);
        assertEquals(15, info.tuneWord);
        assertEquals(CmdNetwork.WL_TUNE_STATE_BUSY, info.tuneState);
        Thread.sleep(1500);
        // After about 1.5 seconds busy, tuning waits for an ack, and sendWlAck returns it to idle.
        assertEquals(CmdNetwork.WL_TUNE_STATE_WAITACK, ctrl.net.getWlInfo().get().tuneState);
        ctrl.net.sendWlAck().get();
        assertEquals(CmdNetwork.WL_TUNE_STATE_IDLE, ctrl.net.getWlInfo().get().tuneState);

        CmdNetwork.TSFPInfo tsfp = ctrl.net.getTSFPInfo().get();
        assertEquals(1913000, tsfp.firstFreq);
        assertEquals(500, tsfp.gridStep);
        // 299792.458 / 192.0 ≈ 1561.42, divided by the 0.05 step ≈ 31228, the value the status
        // must report.
        assertEquals(Math.round(299792.458 / 192.0 / 0.05), ctrl.net.getTSFPStatus().get().wavelength);

        CmdNetwork.WrCmdResult wr = ctrl.net.wrCmd("ver").get();
        assertEquals(0, wr.returnValue);
        assertEquals("ver", wr.response);
        assertEquals(-1, ctrl.net.wrCmd("").get().returnValue);
    }

    @Test
    void ahrsRegisters() throws Exception {
        ctrl.ins.ahrsSetReg(3, 1.5f).get();
        assertEquals(1.5f, ctrl.ins.ahrsGetReg(3).get());
        // An unwritten register reads 0.
        assertEquals(0f, ctrl.ins.ahrsGetReg(4).get());
    }

    @Test
    void baseSwitchesAlarmsRescueAndDebug() throws Exception {
        ctrl.bse.configure().get();
        ctrl.bse.lblCmd(1).get();
        // Switch 3 turned on reads back ON, and switch 4, never touched, stays OFF.
        BpsSwitchState sw = ctrl.bse.bpsSwitchCmd(3, BpsSwitchState.State.ON).get();
        assertEquals(3, sw.idx);
        assertEquals(BpsSwitchState.State.ON, ctrl.bse.bpsSwitchCmd(3).get().getState());
        assertEquals(BpsSwitchState.State.OFF, ctrl.bse.bpsSwitchCmd(4).get().getState());

        ctrl.bse.bpsAlarmEnableCmd(2, BpsAlarmState.State.ENABLED).get();
        BpsAlarmState[] all = ctrl.bse.bpsAlarmsGetAllEnabled().get();
        assertEquals(BpsAlarmState.State.ENABLED, all[2].getState());
        assertEquals(BpsAlarmState.State.DISABLED, all[3].getState());
        // (short) 40000 is -25536, yet the timeout reads back as 40000, so the value comes back
        // unsigned.
        ctrl.bse.bpsAlarmSetTimeout(2, (short) 40000).get();
        assertEquals(40000, ctrl.bse.bpsAlarmGetTimeout(2).get().value);
        assertEquals(0, ctrl.bse.bpsAlarmGetFired(CmdBase.BpsAlarmName.ALARMS_ALL).get().value);
        // The all-alarms fired count returns 14 entries.
        assertEquals(14, ctrl.bse.bpsAlarmsGetAllFiredCnt().get().length);
        // A threshold cannot be read for all alarms at once.
        assertThrows(ResponseException.class, () -> ctrl.bse.bpsAlarmGetThreshold(CmdBase.BpsAlarmName.ALARMS_ALL).get());

        assertTrue(ctrl.bse.bpsRescueEnableCmd(true).get());
        assertTrue(ctrl.bse.bpsRescueEnableCmd().get());
        ctrl.bse.bpsSetRescueTo((short) 7).get();
        assertEquals((short) 7, ctrl.bse.bpsGetRescueTo().get());

        assertEquals("pwr?", ctrl.bse.dbgEdfaCmd("pwr?").get());
        // The reply echoes the data and carries the command and reply codes that were sent.
        CmdBase.BpsReply reply = ctrl.bse.dbgBpsCmdReply(0x12, new byte[] {1, 2}, 0x13, 2).get();
        assertArrayEquals(new byte[] {1, 2}, reply.data);
        assertEquals(0x12, reply.cmd);
        assertEquals(0x13, reply.rpl);
    }

    @Test
    void responsesArePolledOrHandled() throws Exception {
        // Batch mode keeps the request unsent, so pollAny returns the NO_RESULT marker instead of
        // blocking.
        ctrl.setBatchMode(true);
        Response<ClbState> resp = ctrl.clb.getState();
        assertSame(Response.NO_RESULT, resp.pollAny());
        CompletableFuture<ClbState> handled = new CompletableFuture<>();
        // The handler is installed before flush and receives the value when the reply arrives.
        // After that, pollAny and get return the same value.
        resp.setHandler(new ResponseHandler<ClbState>() {
            @Override
            public void responseValue(Response<ClbState> r, ClbState value) {
                handled.complete(value);
            }

            @Override
            public void responseException(Response<ClbState> r, Exception e) {
                handled.completeExceptionally(e);
            }
        });
        ctrl.flush();
        assertEquals(ClbState.IDLE, handled.get(5, TimeUnit.SECONDS));
        assertEquals(ClbState.IDLE, resp.pollAny());
        assertEquals(ClbState.IDLE, resp.get());
    }

    @Test
    void responseQueueDeliversEveryResponse() throws Exception {
        // Each queued ping is delivered exactly once by poll; after three polls nothing is
        // pending.
        ResponseQueue<Void> q = new ResponseQueue<>();
        for (int i = 0; i < 3; i++)
            q.q(ctrl.sys.ping());
        for (int i = 0; i < 3; i++)
            assertTrue(q.poll(5, TimeUnit.SECONDS).isCompleted());
        assertEquals(0, q.resultsPending());
    }

    @Test
    void responseBatchKeepsFailuresInPlace() throws Exception {
        // exec returns one entry per queued response, in queue order. A failed request holds its
        // exception in place, and the Void ping holds null.
        ResponseBatch batch = new ResponseBatch();
        batch.q(ctrl.clb.getState());
        batch.q(ctrl.clb.event(ClbEvent.START));
        batch.q(ctrl.sys.ping());
        List<Object> results = batch.exec();
        assertEquals(ClbState.IDLE, results.get(0));
        assertInstanceOf(ResponseException.class, results.get(1));
        assertNull(results.get(2));
    }

    @Test
    void loggerPrintsLevelNameAndMessageAboveItsLevel() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The logger writes to System.err, so the stream is swapped to capture it and restored
        // afterwards.
        System.setErr(new PrintStream(buf, true));
        try {
            Logger log = Logger.get(LibraryTest.class);
            log.debug("hidden %d", 1);
            // Debug output is below the logger's level and is dropped; warnings print the level,
            // the class's simple name and the formatted message.
            log.warning("shown %d", 2);
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.toString().contains("WARN LibraryTest: shown 2"));
        assertFalse(buf.toString().contains("hidden"));
    }

    @Test
    void datagramsCarrySeveralMessages() {
        byte[] a = new MCFMessage(MessageClass.request, 0x1D3, 65535, new byte[] {1, 2}).encode();
        byte[] b = new MCFMessage(MessageClass.event, 0xD8, 7, null).encode();
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        // The type 0x1D3 and id 65535 appear big-endian as 01 D3 and FF FF. The content length 2
        // follows as 00 02, then the two content bytes.
        assertArrayEquals(new byte[] {0, 0x01, (byte) 0xD3, (byte) 0xFF, (byte) 0xFF, 0, 2, 1, 2}, a);

        // Decoding splits the concatenated datagram back into two messages. The event with null
        // content decodes with an empty body.
        List<MCFMessage> msgs = MCFMessage.decode(both, both.length);
        assertEquals(2, msgs.size());
        assertEquals(65535, msgs.get(0).id);
        assertArrayEquals(new byte[] {1, 2}, msgs.get(0).content);
        assertEquals(MessageClass.event, msgs.get(1).clazz);
        assertEquals(0, new MessageReader(msgs.get(1).content).length);

        // One byte short of the encoded length is rejected, and so is a seven-byte datagram
        // starting with 9.
        assertThrows(MessageException.class, () -> MCFMessage.decode(a, a.length - 1));
        assertThrows(MessageException.class, () -> MCFMessage.decode(new byte[] {9, 0, 0, 0, 0, 0, 0}, 7));
    }

    @Test
    void pendingResponsesAreLostOnClose() throws Exception {
        Control silent = new Control(SILENT);
        Response<Void> ping = silent.sys.ping();
        // Closing with a reply still pending fails that response with MessageLostException instead
        // of leaving it waiting.
        silent.close();
        assertThrows(MessageLostException.class, ping::get);
    }

    @Test
    void unansweredResponsesAreLostAfterTimeout() throws Exception {
        Control silent = new Control(SILENT);
        try {
            long t = System.currentTimeMillis();
            assertThrows(MessageLostException.class, () -> silent.sys.ping().get());
            // An unanswered ping is given up only after at least 10 seconds.
            assertTrue(System.currentTimeMillis() - t >= 10000);
        } finally {
            silent.close();
        }
    }
}
