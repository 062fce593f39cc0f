package org.quanovik.clb.bulkprog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.TestImage;
import org.quanovik.clb.remote.CmdSystem;
import org.quanovik.clb.remote.Control;

import clbstandin.ClbStandIn;

/** bulkprog as its main runs, against two in-process stand-in boards. */
class AppTest {
    private static final String[] ADDRS = {"127.0.0.2", "127.0.0.3"};

    @TempDir
    Path dir;
    /**
     * Index i holds the board for ADDRS[i]; stop closes every entry.
     */
    private ClbStandIn[] boards = new ClbStandIn[ADDRS.length];

    @BeforeEach
    void start() throws Exception {
        for (int i = 0; i < ADDRS.length; i++)
            boards[i] = new ClbStandIn((Inet4Address) InetAddress.getByName(ADDRS[i]));
    }

    @AfterEach
    void stop() {
        for (ClbStandIn b : boards)
            b.close();
    }

    private String image(int board) throws Exception {
        return TestImage.writeV2(dir.resolve("img" + board + ".bin").toFile(), 7, "bulk01", board, 3000).getPath();
    }

    /** Runs bulkprog with a log file and returns what it logged. */
    private String bulkprog(String... args) throws Exception {
        File log = dir.resolve("bulkprog.log").toFile();
        // Arrays.copyOf keeps the caller's arguments in front and adds two empty slots, which then
        // receive "--log" and its path.
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = "--log";
        all[args.length + 1] = log.getPath();
        App.main(all);
        return Files.readString(log.toPath());
    }

    /**
     * Reads the board's image table through a short-lived Control and returns one slot. The
     * finally block closes the connection even when the read throws.
     */
    private static ImageInfo slot(String addr, int slot) throws Exception {
        Control ctrl = new Control(addr);
        try {
            return ctrl.sys.getImageInfo().get()[slot];
        } finally {
            ctrl.close();
        }
    }

    @Test
    void programsAndVerifiesBoardsFromAnAddressFile() throws Exception {
        // The address file mixes a comment line, an address with leading space and a trailing
        // comment, and a blank line. Both boards must still be programmed.
        Path clbs = Files.writeString(dir.resolve("clbs.txt"), "# the test boards\n127.0.0.2\n 127.0.0.3 # second\n\n");
        String log = bulkprog("--clb", clbs.toString(), "--image", image(2));
        assertTrue(log.contains("127.0.0.2: Programming 127.0.0.2"));
        assertTrue(log.contains("127.0.0.3: Programming 127.0.0.3"));
        assertFalse(log.contains("Failed"));
        for (String addr : ADDRS) {
            ImageInfo ii = slot(addr, 1);
            assertEquals(ImageInfoType.V2, ii.infoType);
            assertEquals("bulk01", ii.commit);
            Control ctrl = new Control(addr);
            StringBuilder boardLog = new StringBuilder();
            // Pages through the board's own log: start at id 0, continue from each page's lastId,
            // and stop at the first empty page.
            CmdSystem.LogData page = ctrl.sys.logGet(0).get();
            while (page.lastLines.length > 0) {
                boardLog.append(String.join("\n", page.lastLines));
                page = ctrl.sys.logGet(page.lastId).get();
            }
            ctrl.close();
            // The board log must show requests of type 0x088 and none of type 0x089, so these
            // checks tell apart which requests bulkprog sent.
            assertTrue(boardLog.toString().contains("request 0x088"));
            assertFalse(boardLog.toString().contains("request 0x089"));
        }
    }

    @Test
    void bootsTheImageAndLogsItsFirmwareVersion() throws Exception {
        String log = bulkprog("--clb", "127.0.0.2", "--image", image(2), "--boot");
        // The version line is built from the image header: the commit "bulk01" and the fixed build
        // time written by TestImage.
        assertTrue(log.contains("127.0.0.2: Firmware updated to 'Runtime/bulk01/2025-12-06T05:46:40Z"));
        Control ctrl = new Control("127.0.0.2");
        // After booting, the board reports the image's fwRev, 7, as its software revision.
        assertEquals(7, ctrl.sys.dateRev().get().swDateRev);
        ctrl.close();
    }

    @Test
    void boardOfAnotherTypeIsLeftUnprogrammed() throws Exception {
        // A type-3 image against a type-2 board is refused, and slot 1 stays empty.
        String log = bulkprog("--clb", "127.0.0.2", "--image", image(3));
        assertTrue(log.contains("127.0.0.2: Failed because of CLB board does not match image"));
        assertEquals(ImageInfoType.NONE, slot("127.0.0.2", 1).infoType);
    }

    @Test
    void skipsVerificationWithoutBoot() throws Exception {
        // The run happens on a separate thread and is aborted after 30 seconds, so a hang without
        // verification fails the test instead of blocking it.
        String log = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> bulkprog("--clb", "127.0.0.2", "--image", image(2), "--skip-verify"));
        assertFalse(log.contains("Failed"));
        assertEquals(ImageInfoType.V2, slot("127.0.0.2", 1).infoType);
    }

    @Test
    void refusesAtOnceToOverwriteTheOnlyUsableImage() throws Exception {
        // The first run leaves one usable image. The second run, with one retry allowed, must end
        // on the refusal line, so that failure is not followed by a retry.
        bulkprog("--clb", "127.0.0.2", "--image", image(2));
        String log = bulkprog("--clb", "127.0.0.2", "--image", image(2), "--retries", "1");
        assertTrue(log.endsWith("127.0.0.2: Failed because of Can't overwrite only usable image\n"));
    }

    @Test
    void retriesABoardThatDoesNotAnswer() throws Exception {
        String log = bulkprog("--clb", "127.0.0.4", "--image", image(2), "--retries", "0");
        assertTrue(log.contains("127.0.0.4: Failed because of Could not connect to CLB"));
        assertTrue(log.endsWith("127.0.0.4: Failed too many times. Giving up.\n"));
    }

    @Test
    void refusesUnsupportedImagesAndBadAddresses() throws Exception {
        File v1 = dir.resolve("v1.bin").toFile();
        // The leading bytes differ from the magic that TestImage writes. main throws before
        // contacting any board.
        Files.write(v1.toPath(), new byte[] {(byte) 0xda, 0x7a, 0, 0, 0, 1, 0, 0, 0, 0, 2});
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> App.main(new String[] {"--clb", "127.0.0.2", "--image", v1.getPath()}));
        assertEquals("Unsupported image type", e.getMessage());
        e = assertThrows(IllegalArgumentException.class,
                () -> App.main(new String[] {"--clb", "127.0.0.256", "--image", image(2)}));
        // The last octet is out of range, and no file by that name exists.
        assertEquals("127.0.0.256 is not an IPv4 or file", e.getMessage());
        // Neither rejected call wrote anything to the board.
        assertEquals(ImageInfoType.NONE, slot("127.0.0.2", 1).infoType);
    }

    @Test
    void noCheckAsksBeforeProgramming() throws Exception {
        // The real streams are saved so the finally block can restore them for later tests.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // "yes" is not the word the prompt asks for, so bulkprog aborts.
        System.setIn(new ByteArrayInputStream("yes\n".getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            App.main(new String[] {"--clb", "127.0.0.2", "--image", image(2), "--no-check"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("type 'proceed' and press enter."));
        // The output ends with the prompt marker followed by the abort, and slot 1 is still empty.
        assertTrue(printed.toString().endsWith(">Aborting\n"));
        assertEquals(ImageInfoType.NONE, slot("127.0.0.2", 1).infoType);
    }
}
