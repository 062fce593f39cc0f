/*
 * Test helper that writes a runtime image file in the V2 layout: a magic number, a zero field, the
 * firmware revision, the commit padded or cut to 48 bytes, a fixed build time, the image type, an
 * unknown MAC type and the board type, then a generated body of the requested length.
 */
package org.quanovik.clb;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Writes image files with the header that ImageTools.fromImageFile reads. */
public final class TestImage {

    /**
     * Every written image carries this build time, so the tests can match the exact build text the
     * tools print.
     */
    public static final long BUILD_TS = 1765000000L;

    private TestImage() {
    }

    /** A V2 runtime image: header, then bodyLength bytes that differ per position. */
    public static File writeV2(File file, long fwRev, String commit, int board, int bodyLength) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(0xda7b);
            out.writeShort(0);
            // The cast keeps the low 32 bits of the revision.
            out.writeInt((int) fwRev);
            // Arrays.copyOf pads a short commit with zero bytes and cuts a long one, so the field
            // is always exactly 48 bytes.
            out.write(Arrays.copyOf(commit.getBytes(StandardCharsets.UTF_8), 48));
            out.writeInt((int) BUILD_TS);
            out.writeByte(ImageType.RUNTIME.getValue());
            out.writeByte(MacType.UNKNOWN.getValue());
            out.writeByte(board);
            // writeByte keeps the low 8 bits, so neighbouring bytes differ. Example: i = 300 gives
            // 2100 + 1 = 2101, written as 53. A single changed byte in the file therefore shows up
            // when the image is verified.
            for (int i = 0; i < bodyLength; i++)
                out.writeByte(i * 7 + i / 256);
        }
        return file;
    }
}
