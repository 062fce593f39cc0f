/*
 * Writes or verifies an FPGA image in one of four slots on the device and blocks until the
 * transfer reports an outcome. exec checks the file and slot number and, unless raw, reads the
 * image header, compares its board type with the one the device reports, and refuses to overwrite
 * the only occupied slot. Slot 0 also needs --force, which tries to unlock it first. The work
 * itself is handed to FWUpdate with this object as listener; its callbacks print progress and call
 * done(), which wakes exec waiting on this object's monitor.
 */
package org.quanovik.clb.commander;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.quanovik.clb.ImageInfo;
import org.quanovik.clb.ImageInfoType;
import org.quanovik.clb.ImageTools;
import org.quanovik.clb.remote.Control;
import org.quanovik.clb.remote.FWUpdate;
import org.quanovik.clb.remote.msg.CommandException;
import org.quanovik.clb.remote.pv.Var;

public class ImgProg extends JSubCommandBase implements FWUpdate.FWUpdateListener {

    /**
     * Set by the listener callbacks, which may run on another thread, and read by exec only while
     * holding this object's lock.
     */
    private boolean _done;
    /**
     * Time in milliseconds after which the next progress line may print; set at start and moved
     * forward 1000 ms per printed line.
     */
    private long _to;
    
    public ImgProg() {
        super("img.prog");
    }

    @Override
    public String description() {
        return "Programs an FPGA image";
    }

    @Parameter(names="--pos", 
               description="Image position",
               required=false)
    public int pos = 1;

    @Parameter(names="--verify", 
            description="Don't program, verify")
    public boolean verify = false;
    
    @Parameter(names="--force", 
               description="Force programming")
    public boolean force = false;
    
    @Parameter(names="--raw", 
               description="Force raw image programming, no checks")
    public boolean raw = false;
    
    @Parameter(description="file", required = true, converter = FileConverter.class)
    public File file;
    
    @Override
    public void exec(Control ctrl) throws Exception {

        if (!file.exists())
            throw new RuntimeException(
                    String.format("File: %s does not exist", file));
        
        if (!file.isFile()) {
            throw new IOException(String.format("File: %s is not a plain file", file));
        }

        // Slots are 0 to 3; slot 0 gets extra protection further down.
        if (pos < 0 || pos > 3) 
            throw new IllegalArgumentException("Image must be 0 to 3");

        // --raw skips header parsing, the board check and the only-image check, but not the slot 0
        // guard.
        if (!raw) {
            System.out.printf("Loading image file: %s\n", file);
            ImageInfo imgInfo = ImageTools.fromImageFile(file);
            System.out.printf(" * Image info: %s\n", imgInfo);

            if (imgInfo.infoType != ImageInfoType.V2)
                throw new IllegalArgumentException("Unsupported image type");

            // board type variable as reported by the CLB
            Map<Integer, Var> boardVars = ctrl.clb.getVars(new int[] { 20987904 }).get();
            int clbBoard = boardVars.get(20987904).I();
            
            if (clbBoard != imgInfo.clbBoard && !force)
                throw new IllegalArgumentException(String.format(
                        "Board type does not match: image=%d, clb reports=%d (use --force to ignore, but use with care!)", 
                        imgInfo.clbBoard,
                        clbBoard));

            // Counts occupied slots and keeps the position of the first one in the order
            // getImageInfo returns them.
            int noOfImages = 0;
            int firstImage = -1;
            
            for (ImageInfo ii: ctrl.sys.getImageInfo().get()) {
                if (ii.infoType != ImageInfoType.NONE) {
                    noOfImages++;
                    
                    if ( firstImage == -1)
                        firstImage = ii .pos;
                }
            }                
            
        
            // Refuses only when exactly one slot is occupied and it is the target, e.g. only slot
            // 1 holds an image and --pos 1 is given; a second image elsewhere lifts the block.
            if (noOfImages == 1 && firstImage == pos 
                    && !force)
                throw new IllegalArgumentException(
                        "Can't overwrite only usable image (use --force to overwrite, but use with care!)");
        }

        // check if the user is not trying to overwrite the golden image
        if (pos == 0 && !verify) {
            if (force) {
                try {
                    ctrl.sys.unlockGolden().get();
                } catch (CommandException e) {
                    // A failed unlock is only reported; programming still goes ahead.
                    System.out.println("Could not unlock golden image, old version?");
                }
            } else {
                throw new IllegalArgumentException("Can't program golden image (use --force)");
            }
        }

        // Reset before the transfer starts, since its callbacks may call done() at any time after
        // this.
        _done = false;
        _to = System.currentTimeMillis();

        if (verify) {
            FWUpdate.verifyImage(ctrl, file, pos, this);
        } else {
            FWUpdate.updateImage(ctrl, file, pos, this);
        }


        synchronized (this) {
            // Rechecking the flag under the lock covers both a done() that ran before wait() and
            // spurious wakeups.
            while (!_done) {
                wait();
            }
        }
    }

    @Override
    public void updateVerifyProgress(int chunk, int chunkMax) {
        // Percentage as a float, e.g. chunk 50 of 200 gives 25.0; a chunkMax of 0 yields NaN or
        // Infinity rather than an exception.
        float f = ((float)chunk) * 100 / chunkMax;

        // Prints about once a second plus the final chunk; because _to is advanced by 1000 rather
        // than reset to now, a stalled run prints several lines in quick succession until _to
        // catches up.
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

            // Fewer than 10 failures are all listed; otherwise the first five and the last four,
            // e.g. 25 failures show entries 1 to 5, "...", then 22 to 25, each with its chunk
            // value in hex.
            if (failedChunks.size() < 10) {
                for (int i = 0; i < failedChunks.size(); i++) {
                    System.out.printf("%5d: %08x\n", i + 1, failedChunks.get(i));
                }
            } else {
                for (int i = 0; i < 5; i++)
                    System.out.printf("%5d: %08x\n", i + 1, failedChunks.get(i));
                System.out.println("...");
                for (int i = -4; i < 0; i++)
                    System.out.printf("%d: %08x\n", failedChunks.size() + i + 1, failedChunks.get(failedChunks.size() + i));
            }

            System.out.printf("Total mismatches: %d of %d\n", failedChunks.size(), chunkMax);            
        }

        done();
    }

    @Override
    public void updateVerifyFailed(Exception e) {
        System.out.printf("Failed! %s\n", e.getMessage());        
        done();
    }

    /**
     * Synchronized so the write to _done is seen by exec and notifyAll wakes it out of wait().
     */
    private synchronized void done() {
        _done = true;
        notifyAll();
    }
}
