/*
 * Reads the header at the start of a firmware image file into an ImageInfo. A two-byte big-endian
 * signature selects the V1 layout, the V2 layout or UNKNOWN, and each branch assigns every local
 * so that one constructor call at the end covers all three cases. getImageWithInfo pairs the whole
 * file's bytes with that parsed header.
 */
package org.quanovik.clb;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.quanovik.tools.ValuedEnum;

public final class ImageTools {

  private static final int V1_IMAGE = 0xda7a;
  private static final int V2_IMAGE = 0xda7b;

  /**
   * Decodes up to the first zero byte, or the whole array if there is none; e.g. {'a','b',0,'x'}
   * gives "ab".
   */
  private static String decodeUTF8Chars(byte[] chars) {
    int nullPos = 0;
    for (nullPos = 0; nullPos < chars.length; nullPos++) {
      if (chars[nullPos] == 0) {
        break;
      }
    }
    return new String(chars, 0, nullPos, Charset.forName("UTF-8"));
  }

  public static ImageInfo fromImageFile(File file) throws IOException {

    // The finally block closes the stream even when a read throws, e.g. EOFException on a file
    // shorter than its header.
    DataInputStream dis = new DataInputStream(new FileInputStream(file));
    try {
      // DataInputStream reads big-endian, so leading bytes DA 7B give 0xda7b and select V2.
      int sig = dis.readUnsignedShort();

      ImageInfoType infoType;
      long fwRev;
      long swRev;
      ImageType imgType;
      String commit;
      MacType macType;
      int clbVersion;
      long buildTs;
      switch (sig) {
        case V1_IMAGE:
          infoType = ImageInfoType.V1;
          // Masking keeps the 32-bit value unsigned, e.g. a read of -1 becomes 4294967295.
          fwRev = 0xffffffffL & dis.readInt();
          swRev = 0xffffffffL & dis.readInt();
          imgType = ValuedEnum.fromValue(dis.readUnsignedByte(), ImageType.class, ImageType.UNKNOWN);
          commit = "";
          macType = MacType.UNKNOWN;
          // The V1 layout has no board field, so the board number is fixed at 2.
          clbVersion = 2;
          buildTs = 0;
          break;
        case V2_IMAGE:
          infoType = ImageInfoType.V2;
          // These two bytes are read only to move to the revision field.
          dis.readUnsignedShort(); // skipped, not used
          fwRev = 0xffffffffL & dis.readInt();
          swRev = 0;
          // The commit is a fixed 48-byte field, and readFully throws EOFException if the file
          // ends first.
          byte[] commitChars = new byte[48];
          dis.readFully(commitChars);
          commit = decodeUTF8Chars(commitChars);
          buildTs = 0xffffffffL & dis.readInt();
          imgType = ValuedEnum.fromValue(dis.readUnsignedByte(), ImageType.class, ImageType.UNKNOWN);
          macType = ValuedEnum.fromValue(dis.readUnsignedByte(), MacType.class, MacType.UNKNOWN);
          clbVersion = dis.readUnsignedByte();
          break;
        // An unrecognised signature reads nothing more and leaves every field zero, empty or
        // UNKNOWN.
        default:
          infoType = ImageInfoType.UNKNOWN;
          fwRev = 0;
          swRev = 0;
          commit = "";
          macType = MacType.UNKNOWN;
          imgType = ImageType.UNKNOWN;
          clbVersion = 0;
          buildTs = 0;
          break;
      }
      return new ImageInfo(infoType, (short) -1, imgType, fwRev, swRev, commit, macType, clbVersion, buildTs);
    }finally {
      dis.close();
    }
  }

  public static byte[] readFully(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

  public static ImageWithInfo getImageWithInfo(File file) throws IOException {
    // The file is opened twice, once for all its bytes and once for the header.
    return new ImageWithInfo(readFully(file), fromImageFile(file));
  }
}
