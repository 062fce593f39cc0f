package org.quanovik.clb.commander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.quanovik.clb.TestImage;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.msg.MessageLostException;

import clbstandin.ClbStandIn;

/**
 * Each command as `cmdr <ip> <command>` runs it: App's command table in a JVM of its own, against
 * an in-process stand-in board, reading what the command prints.
 */
class AppTest {
    private static final String ADDR = "127.0.0.12";

    private ClbStandIn board;

    @BeforeEach
    void start() throws Exception {
        // A fresh board per test means every test starts in state IDLE with empty image slots.
        board = new ClbStandIn((Inet4Address) InetAddress.getByName(ADDR));
    }

    @AfterEach
    void stop() {
        board.close();
    }

    private static Process start(String... args) throws Exception {
        // The child uses the java binary under java.home and this JVM's classpath, so it runs the
        // same App class the tests compile against.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), App.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets the tests see error messages in the same string as
        // normal output.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Runs cmdr with the given arguments and returns what it printed, stdout and stderr. */
    private static String cmdr(String... args) throws Exception {
        Process p = start(args);
        // All output is read before waiting, so the child cannot block on a full pipe. The wait
        // then asserts that the child exited within 60 seconds.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return out;
    }

    private static String onBoard(String... args) throws Exception {
        // Puts the board address first, as the command line expects.
        List<String> all = new ArrayList<>(List.of(ADDR));
        all.addAll(Arrays.asList(args));
        return cmdr(all.toArray(new String[0]));
    }

    @Test
    void helpAndVersion() throws Exception {
        String help = cmdr("--help");
        assertTrue(help.contains(" lbl.status      Get status of Acoustic LBL"));
        assertTrue(help.contains(" dbg.i2cwrite "));
        // Help for a single command lists that command's options.
        assertTrue(cmdr("--help", "img.prog").contains("--verify"));
        assertTrue(cmdr("--version").startsWith("Commander HEAD-62/5b3b97a, build on 2026-04-16"));
    }

    @Test
    void ping() throws Exception {
        assertTrue(onBoard("ping").startsWith("Ping success, "));
    }

    @Test
    void info() throws Exception {
        String info = onBoard("info");
        assertTrue(info.startsWith("Build info   : "));
        // Before any image is booted, info prints no software date line. The boot test below sees
        // one after img.boot.
        assertTrue(info.contains("Gateware date: 00000000"));
        assertFalse(info.contains("Software date"));
    }

    @Test
    void statusShowsTheErrorInErrorState() throws Exception {
        assertEquals("Current state: IDLE\n", onBoard("status"));
        // Forcing the _error event moves the board to ERROR. status then prints the error and its
        // context.
        onBoard("event", "_error");
        String status = onBoard("status");
        assertTrue(status.startsWith("Current state: ERROR\nError SYSTEM (2)"));
        // The context value prints in decimal and hex; 4294967295 is ffffffff, all 32 bits set.
        assertTrue(status.contains("   - event=4294967295 (ffffffff)"));
    }

    @Test
    void eventNowAndScheduled() throws Exception {
        // A successful event prints nothing; init moves IDLE to STANDBY.
        assertEquals("", onBoard("event", "init"));
        assertEquals("Current state: STANDBY\n", onBoard("status"));
        // --at takes epoch seconds. Scheduling 5 seconds ahead leaves the state unchanged until
        // then.
        long at = System.currentTimeMillis() / 1000 + 5;
        onBoard("event", "--at", Long.toString(at), "configure");
        assertEquals("Current state: STANDBY\n", onBoard("status"));
        // Sleeps until half a second past the scheduled second; Math.max avoids a negative sleep
        // if that time has already passed.
        Thread.sleep(Math.max(0, at * 1000 + 500 - System.currentTimeMillis()));
        assertEquals("Current state: READY\n", onBoard("status"));
    }

    @Test
    void imagesAreProgrammedVerifiedListedAndBooted(@TempDir Path dir) throws Exception {
        // The image has revision 42, commit "abc1234", board type 2 and a 2000-byte body.
        String image = TestImage.writeV2(dir.resolve("img.bin").toFile(), 42, "abc1234", 2, 2000).getPath();
        String prog = onBoard("img.prog", image);
        // img.prog prints the same revision 42 as fwRev=00000042, while info after booting shows
        // it as software date 0000002a. The two printouts format the value differently.
        assertTrue(prog.contains(" * Image info: Runtime (fwRev=00000042, commit='abc1234'"));
        assertTrue(prog.endsWith("Completed!\n"));
        // --pos writes to slot 2 instead of the default slot 1.
        assertTrue(onBoard("img.prog", "--pos", "2", image).endsWith("Completed!\n"));
        // --verify only compares the board's slot with the file and reports any differences.
        assertTrue(onBoard("img.prog", "--verify", "--pos", "2", image).endsWith("Verify complete, No errors detected\n"));

        String list = onBoard("img.list");
        // Slot 0 stays empty, and slot 1, written without --pos, is marked as the default.
        assertTrue(list.startsWith("0: None/Empty\n1: Runtime (fwRev=00000042, commit='abc1234'"));
        assertTrue(list.contains("clbBoard=2) (default)\n2: Runtime"));
        // With an argument img.default sets the default slot; without one it prints it.
        onBoard("img.default", "2");
        assertEquals("Default image: 2\n", onBoard("img.default"));

        // Booting slot 1 makes info report that image's build text and revision.
        onBoard("img.boot", "1");
        String info = onBoard("info");
        assertTrue(info.startsWith("Build info   : Runtime/abc1234/2025-12-06T05:46:40Z"));
        assertTrue(info.contains("Software date: 0000002a"));
    }

    @Test
    void imgProgForcedOrRaw(@TempDir Path dir) throws Exception {
        // This image is for board type 3; --force writes it anyway. commandsReportBadInput shows
        // the refusal without the flag.
        File other = TestImage.writeV2(dir.resolve("other.bin").toFile(), 1, "x", 3, 100);
        assertTrue(onBoard("img.prog", "--force", other.getPath()).endsWith("Completed!\n"));
        File raw = dir.resolve("raw.bin").toFile();
        java.nio.file.Files.write(raw.toPath(), new byte[700]);
        // --raw writes the bytes without reading a header, so no image info is printed. img.list
        // then shows slot 2 as an unknown FPGA image.
        String prog = onBoard("img.prog", "--raw", "--pos", "2", raw.getPath());
        assertFalse(prog.contains("Image info"));
        assertTrue(prog.endsWith("Completed!\n"));
        assertTrue(onBoard("img.list").contains("\n1: Runtime (fwRev=00000001, commit='x', build-time='2025-12-06 05:46:40 UTC', "
                + "macType=Unknown, clbBoard=3) (default)\n2: Unknown FPGA image\n"));
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void logLiveFollowsTheBoardLog() throws Exception {
        Process p = start(ADDR, "log", "--live");
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // log --live keeps running and prints board log lines as they appear.
            assertTrue(out.readLine().contains("request 0x081"));
            // The img.stop run in between adds a request 0x08a line, which imgStopAndLog also
            // sees. The loop reads until the live log shows it.
            onBoard("img.stop");
            String line;
            do {
                line = out.readLine();
            } while (!line.contains("request 0x08a"));
        } finally {
            // The --live process never exits by itself, so it is killed here.
            p.destroy();
        }
    }

    @Test
    void imgStopAndLog() throws Exception {
        assertEquals("", onBoard("img.stop"));
        // --lines limits the output to two log lines.
        String[] lines = onBoard("log", "--lines", "2").split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("request 0x08a"));
        assertTrue(lines[1].contains("request 0x081"));
    }

    @Test
    void logReportsAFailedRead() throws Exception {
        Control silent = new Control("127.0.0.98");
        try {
            // Runs the command class in-process against an address with no board. The lost-message
            // failure must come out of exec as an exception.
            assertThrows(MessageLostException.class, () -> new Log().exec(silent, new String[0]));
        } finally {
            silent.close();
        }
    }

    @Test
    void optSetThenList() throws Exception {
        // "+*" enables every channel with th 7, "+3" also sets th 100 and hv 20 on channel 3, and
        // "-5" disables channel 5. In the list, columns show enabled, hv and th, and channel 5
        // keeps th 7 from the wildcard.
        onBoard("opt.set", "+*,th=7", "+3,th=100,hv=20", "-5");
        String list = onBoard("opt.list");
        assertTrue(list.contains("\n 3 yes  20 100 00000000\n"));
        assertTrue(list.contains("\n 4 yes   0   7 00000000\n"));
        assertTrue(list.contains("\n 5  no   0   7 00000000\n"));
    }

    @Test
    void varGetByNameWildcardAndMonitor() throws Exception {
        // Names are matched without regard to case: SYS.BOARD finds sys.board.
        assertTrue(onBoard("var.get", "SYS.BOARD").contains(" - sys.board            (01404000): x02 (valid=1)"));
        // --readonly with the net.* wildcard lists net.mac_addr but leaves out net.ipmux_srv_ip.
        String net = onBoard("var.get", "--readonly", "net.*");
        assertTrue(net.contains(" - net.mac_addr         (10114002): [x0200,x7f00,x000c] (valid=1)"));
        assertFalse(net.contains("net.ipmux_srv_ip "));
        String monitor = onBoard("var.get", "--monitor", "--count", "2", "sys.board");
        // --count 2 gives two samples, each marked "@ ". Splitting on the marker yields one piece
        // more than the number of samples.
        assertEquals(2, monitor.split("@ ").length - 1);
    }

    @Test
    void varSetIntegerMaskArrayFloatAndBool() throws Exception {
        onBoard("var.set", "opt.chan_enable", "0x0f");
        // The second form passes a value and a mask; after both sets the variable reads x000000ff.
        onBoard("var.set", "opt.chan_enable", "0b1111_0000", "0x0f");
        // The array takes 31 values, all zero except the last, "0377". The leading zero makes it
        // octal, so it reads back as xff.
        List<String> values = new ArrayList<>(Collections.nCopies(31, "0"));
        values.set(30, "0377");
        List<String> array = new ArrayList<>(List.of("var.set", "opt.pmt_highvolt"));
        array.addAll(values);
        onBoard(array.toArray(new String[0]));
        // Float and boolean values are parsed by the variable's type and read back as 2.500000 and
        // true.
        onBoard("var.set", "bse.edfa_setp_wr", "2.5");
        onBoard("var.set", "bse.edfa_emi", "true");

        String vars = onBoard("var.get", "opt.chan_enable", "opt.pmt_highvolt", "bse.edfa_setp_wr", "bse.edfa_emi");
        assertTrue(vars.contains("(20827000): x000000ff (valid=1)"));
        assertTrue(vars.contains(",x00,xff] (valid=1)"));
        assertTrue(vars.contains("(508a2000): 2.500000 (valid=1)"));
        assertTrue(vars.contains("(50186000): true (valid=1)"));
    }

    @Test
    void sfpTuneQueryItuAndRaw() throws Exception {
        // Without options sfp.tune only queries. A fresh board sits on raw channel 1.
        String query = onBoard("sfp.tune");
        assertTrue(query.startsWith("Tuning procedure   : Generic TSFP\nChannel value (raw): 1\n"));
        assertTrue(query.contains("Native channels    : 1 .. 99, current=1"));
        // ITU channel 30 is 193.0 THz, and the tool sends raw value 35 to the board.
        String itu = onBoard("sfp.tune", "--itu", "30");
        assertTrue(itu.startsWith("Tuning to ITU channel 30.00, frequency=193.0 THz\nStarting tuning procedure (raw value=35)"));
        assertTrue(itu.endsWith("Tuning complete\n"));
        assertTrue(onBoard("sfp.tune", "--raw", "5").endsWith("Tuning complete\n"));
        // After --raw 5 the query shows channel 5 and tuning state 0.
        assertTrue(onBoard("sfp.tune").contains("Channel value (raw): 5\nTuning state       : 0\n"));
    }

    @Test
    void wrCmd() throws Exception {
        assertEquals("stat show\n", onBoard("wr.cmd", "stat", "show"));
    }

    @Test
    void dbgUart() throws Exception {
        assertEquals("TX: hello\nRX: hello\n", onBoard("dbg.uart", "--idx", "3", "hello"));
    }

    @Test
    void dbgI2cWriteThenRead() throws Exception {
        // Writes 0xab at register 10 of device 50 on bus 0. Reading 2 bytes there returns 0xAB,
        // then 0x00 for the unwritten next register.
        onBoard("dbg.i2cwrite", "0", "50", "10", "ab");
        assertTrue(onBoard("dbg.i2c", "0", "50", "10", "2").endsWith("\ni2c result : 0xAB \ni2c result : 0x00 \n"));
    }

    @Test
    void bpsSwitch() throws Exception {
        assertTrue(onBoard("bps.switch", "lbl", "on").endsWith("Switch LBL is ON\n"));
        // Switch names are matched without regard to case. A name without a state only queries,
        // and HYDRO is still off.
        assertTrue(onBoard("bps.switch", "LBL").endsWith("Switch LBL is ON\n"));
        assertTrue(onBoard("bps.switch", "hydro").endsWith("Switch HYDRO is OFF\n"));
    }

    @Test
    void bpsAlarm() throws Exception {
        // Alarm names and field names are matched without regard to case. A threshold that is set
        // reads back unchanged.
        onBoard("bps.alarm", "set", "fast_mon_lbl_i", "threshold", "300");
        assertEquals("Threshold is 300\n", onBoard("bps.alarm", "get", "FAST_MON_LBL_I", "threshold"));
        onBoard("bps.alarm", "set", "FAST_MON_LBL_I", "enabled", "on");
        assertTrue(onBoard("bps.alarm", "get", "all", "enabled").contains(" FAST_MON_LBL_I:ENABLED FLAG_DUL_ALARMPOS1:DISABLED "));
        // Operations that do not apply print a message on stdout instead of failing the command.
        assertEquals("threshold not valid for FLAG_LBL_PWR_FAULT\n",
                onBoard("bps.alarm", "get", "FLAG_LBL_PWR_FAULT", "threshold"));
        assertEquals("alarms=ALL not valid for operation\n", onBoard("bps.alarm", "get", "all", "time-out"));
    }

    @Test
    void bpsRescue() throws Exception {
        // Setting the rescue prints its new state. On a fresh board it has not fired.
        assertEquals("Rescue is enabled\n", onBoard("bps.rescue", "set", "enabled", "on"));
        assertEquals("rescue is not fired\n", onBoard("bps.rescue", "get", "status"));
        onBoard("bps.rescue", "set", "time-out", "9");
        assertEquals("Rescue time-out is 9\n", onBoard("bps.rescue", "get", "time-out"));
    }

    @Test
    void lblStatus() throws Exception {
        String status = onBoard("lbl.status");
        // lbl.status prints each field name right-aligned, then a tab and the value. sig_ampl is
        // not among the printed fields.
        assertTrue(status.contains("    trigger_cnt:\t0 "));
        assertTrue(status.contains("  curr_cap_volt:\t0.000000 "));
        assertFalse(status.contains("sig_ampl"));
    }

    @Test
    void commandsReportBadInput(@TempDir Path dir) throws Exception {
        // Bad input is reported as one line of output from a normally ending process.
        assertEquals("Unknown command 'foo'\n", onBoard("foo"));
        // Only slots 0 to 3 exist, so 7 is rejected before any request is sent.
        assertEquals("Argument error: Expected <img no> to be 0..3\n", onBoard("img.boot", "7"));
        // start is not allowed in IDLE, so the board refuses it with INV_STATE.
        assertTrue(onBoard("event", "start").startsWith("Command error: Error: 0004, Message: Error INV_STATE (4)"));
        assertEquals("Argument error: Variable is not writable\n", onBoard("var.set", "sys.board", "3"));
        assertEquals("Argument error: Channel out of range: 0\n", onBoard("opt.set", "0"));

        File other = TestImage.writeV2(dir.resolve("other.bin").toFile(), 1, "x", 3, 100);
        // Without --force a board-type mismatch is refused, and img.list shows that nothing was
        // written.
        assertTrue(onBoard("img.prog", other.getPath()).endsWith(
                "Argument error: Board type does not match: image=3, clb reports=2 (use --force to ignore, but use with care!)\n"));
        assertTrue(onBoard("img.list").startsWith("0: None/Empty\n1: None/Empty (default)\n"));
    }
}
