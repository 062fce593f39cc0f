/*
 * Subcommand that programs or verifies an image file in one device slot, and serves as its own
 * FWUpdate progress listener. Unless --raw is set, it first requires the file's image info to be
 * V2. It also requires the image's board type to match the device's SYS_BOARD, and refuses to
 * overwrite the only populated slot; --force bypasses both of these checks. exec then starts the
 * update or the verify and blocks on this object's monitor until updateComplete, verifyComplete or
 * updateVerifyFailed calls done().
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.ImageTools;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.FWUpdate;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.pv.ProcVar;

public class ImgProg extends JSubCommandBase implements FWUpdate.FWUpdateListener {
    public ImgProg() {
        super("img.prog");
    }

    @Override
    public String description() {
        return "Programs an FPGA image";
    }

    /**
     * Slots 0 to 3 are accepted, where 0 is the golden image handled separately below.
     */
    @Parameter(names = "--pos", description = "Image position", required = false)
    public int pos = 1;

    @Parameter(names = "--verify", description = "Don't program, verify")
    public boolean verify = false;

    @Parameter(names = "--force", description = "Force programming")
    public boolean force = false;

    @Parameter(names = "--raw", description = "Force raw image programming, no checks")
    public boolean raw = false;

    @Parameter(description = "file", required = true, converter = FileConverter.class)
    public File file;

    @Override
    public void exec(Control ctrl) throws Exception {
        if (!file.exists()) {
            throw new RuntimeException(String.format("File: %s does not exist", file));
        }
        if (!file.isFile()) {
            throw new IOException(String.format("File: %s is not a plain file", file));
        }
        if (pos < 0 || pos > 3) {
            throw new IllegalArgumentException("Image must be 0 to 3");
        }

        // --raw skips the image type, board and last-image checks, but not the file or position
        // checks above or the golden-image rule below.
        if (!raw) {
            System.out.printf("Loading image file: %s\n", file);
            ImageInfo imgInfo = ImageTools.fromImageFile(file);
            System.out.printf(" * Image info: %s\n", imgInfo);

            if (imgInfo.infoType != ImageInfoType.V2) {
                throw new IllegalArgumentException("Unsupported image type");
            }

            // Try to fetch the clb model
            int clbBoard = ctrl.clb.getVars(new int[]{ProcVar.SYS_BOARD}).get().get(ProcVar.SYS_BOARD).I();
            if (clbBoard != imgInfo.clbBoard && !force) {
                throw new IllegalArgumentException(String.format(
                        "Board type does not match: image=%d, clb reports=%d (use --force to ignore, but use with care!)",
                        imgInfo.clbBoard, clbBoard));
            }

            // Get the list of images. If we're about to program our
            // last image, that's bad, right?
            int noOfImages = 0;
            // -1 means no populated slot has been seen yet; after the loop it holds the position
            // of the first slot whose type is not NONE.
            int firstImage = -1;
            for (ImageInfo ii: ctrl.sys.getImageInfo().get()) {
                if (ii.infoType != ImageInfoType.NONE) {
                    noOfImages++;
                    if (firstImage == -1) {
                        firstImage = ii.pos;
                    }
                }
            }
            // For example, if only slot 2 is populated and --pos is 2, then noOfImages is 1 and
            // firstImage is 2, so programming is refused; with two populated slots either one may
            // be overwritten.
            if (noOfImages == 1 && firstImage == pos && !force) {
                throw new IllegalArgumentException("Can't overwrite only usable image (use --force to overwrite, but use with care!)");
            }
        }

        // Verifying slot 0 needs no --force; only writing to it does.
        if (pos == 0 && !verify) {
            // Programming the golden image requires --force and an unlock
            if (!force) {
                throw new IllegalArgumentException("Can't program golden image (use --force)");
            }
            try {
                ctrl.sys.unlockGolden().get();
            } catch (CommandException e) {
                // allowed to fail
                System.out.println("Could not unlock golden image, old version?");
            }
        }

        // Both fields are reset before the transfer starts. The wait below then ends only on this
        // run's callback, and the first progress line can print at once.
        _done = false;
        _to = System.currentTimeMillis();
        if (verify) {
            FWUpdate.verifyImage(ctrl, file, pos, this);
        } else {
            FWUpdate.updateImage(ctrl, file, pos, this);
        }
        // Because done() sets the flag under the same monitor, a callback that fires before this
        // block is entered is not lost, and the loop also guards against spurious wakeups.
        synchronized (this) {
            while (!_done) {
                this.wait();
            }
        }
    }

    /**
     * This is the time after which the next progress line may be printed. It advances by exactly
     * 1000 ms per printed line, so after a stall several lines may print in a row until it catches
     * up.
     */
    private long _to;

    @Override
    public void updateVerifyProgress(int chunk, int chunkMax) {
        // For example, chunk 50 of 200 gives 25.0.
        float f = 100f * chunk / chunkMax;

        // Output is limited to about one line per second, and the final chunk is always printed.
        if (_to < System.currentTimeMillis() || chunk == chunkMax) {
            _to += 1000;
            System.out.printf("Chunk %5d of %5d: %5.1f%%\n", chunk, chunkMax, f);
        }
    }

    @Override
    public void updateComplete() {
        System.out.println("Completed!");
        done();
    }

    @Override
    public void verifyComplete(int chunkMax, List<Integer> failedChunks) {
        if (failedChunks.size() == 0) {
            System.out.println("Verify complete, No errors detected");
        } else {
            System.out.println("Verify complete, image is not the same");
            // Fewer than 10 mismatches are listed in full; otherwise the first five and the last
            // four are shown, numbered from 1 by position in the list. For example, with 12
            // failures, entries 1-5, then "...", then 9-12 are shown.
            if (failedChunks.size() < 10) {
                for (int i = 0; i < failedChunks.size(); i++) {
                    System.out.printf("%5d: %08x\n", (i+1), failedChunks.get(i));
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    System.out.printf("%5d: %08x\n", (i+1), failedChunks.get(i));
                }
                System.out.println("...");
                for (int i = -4; i < 0; i++) {
                    System.out.printf("%d: %08x\n", (failedChunks.size() + i + 1), failedChunks.get(failedChunks.size() + i));
                }
            }
            System.out.printf("Total mismatches: %d of %d\n", failedChunks.size(), chunkMax);
        }
        done();
    }

    @Override
    public void updateVerifyFailed(Exception e) {
        System.out.printf("Failed! %s\n", e.getMessage());
        this.done();
    }

    /**
     * Written only in done() and read only inside the synchronized block in exec.
     */
    private boolean _done;
    private synchronized void done() {
        _done = true;
        notifyAll();
    }

}
