/*
 * Runs RebootCLI.main end to end against a ClbStandIn bound to a loopback address, with a Control
 * client that puts the board in STANDBY first and polls its state afterwards. Each test points
 * user.home at a temporary directory, so the address book the test expects the CLI to write lands
 * there, and the old value is restored afterwards.
 */
package org.quanovik.clb.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanovik.clb.remote.ClbEvent;
import org.quanovik.clb.remote.ClbState;
import org.quanovik.clb.remote.Control;

import clbstandin.ClbStandIn;

/** rebootcli as its main runs, against an in-process stand-in board, with its own home. */
class RebootCLITest {
    private static final String ADDR = "127.0.0.4";
    private static final String MAC = "02:00:7f:00:00:04";

    @TempDir
    Path home;
    private String userHome;
    private ClbStandIn board;
    private Control ctrl;

    @BeforeEach
    void start() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        board = new ClbStandIn((Inet4Address) InetAddress.getByName(ADDR));
        ctrl = new Control(ADDR);
    }

    @AfterEach
    void stop() throws Exception {
        ctrl.close();
        board.close();
        System.setProperty("user.home", userHome);
    }

    /** Puts the board in STANDBY, runs rebootcli and returns the state it then reaches. */
    private ClbState reboot(String... args) throws Exception {
        ctrl.clb.event(ClbEvent.INIT).get();
        RebootCLI.main(args);
        ClbState state = ClbState.STANDBY;
        // Polls up to ten times, 100 ms apart, and stops once the state leaves STANDBY. If no
        // reset arrives in about a second, the result stays STANDBY.
        for (int i = 0; i < 10 && state == ClbState.STANDBY; i++) {
            Thread.sleep(100);
            state = ctrl.clb.getState().get();
        }
        return state;
    }

    @Test
    void resetsTheBoardAndRemembersItsMac() throws Exception {
        assertEquals(ClbState.IDLE, reboot(ADDR, MAC));
        Properties book = new Properties();
        try (Reader r = new FileReader(home.resolve(".clb_reset.addressbook").toFile())) {
            book.load(r);
        }
        assertEquals(MAC, book.getProperty(ADDR));
        // This run passes no MAC, so it resets the board only if the CLI finds the MAC stored by
        // the first run.
        assertEquals(ClbState.IDLE, reboot(ADDR));
    }

    @Test
    void refusesAMacOfTheWrongLength() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        ClbState state;
        try {
            state = reboot(ADDR, "02:00:7f:00:00");
        } finally {
            // Runs in finally so stderr is restored even when reboot throws.
            System.setErr(err);
        }
        assertEquals(ClbState.STANDBY, state);
        assertTrue(printed.toString().startsWith("Runtime error: MAC address not ok"));
    }
}
