/*
 * Holds the fields read from a firmware image header and renders them as text. The fields are
 * public finals set once in the constructor. toString picks its format from infoType: fixed text
 * for NONE, UNKNOWN and UNSUPPORTED, hex revisions for V1, and for V2 a decimal revision, commit,
 * UTC build time, MAC type and board number.
 */
package org.quanovik.clb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ImageInfo {

  /**
   * Shared by every instance and pinned to UTC in the static block, so build times print the same
   * on every host. SimpleDateFormat is not thread-safe, so it is used under its own lock.
   */
  private static final SimpleDateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

  static {
    _SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public final ImageInfoType infoType;
  /**
   * ImageTools.fromImageFile sets this to -1 for every image it reads from a file.
   */
  public final short pos;
  public final ImageType imgType;
  public final long fwRev;
  public final long swRev;
  public final String commit;
  public final MacType macType;
  public final int clbBoard;
  /**
   * Seconds since the Unix epoch; toString multiplies it by 1000 to get the milliseconds Date
   * expects.
   */
  public final long buildTs;

  public ImageInfo(
      ImageInfoType infoType,
      short pos,
      ImageType imgType,
      long fwRev,
      long swRev,
      String commit,
      MacType macType,
      int clbBoard,
      long buildTs) {
    this.infoType = infoType;
    this.pos = pos;
    this.imgType = imgType;
    this.fwRev = fwRev;
    this.swRev = swRev;
    this.commit = commit;
    this.macType = macType;
    this.clbBoard = clbBoard;
    this.buildTs = buildTs;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // There is no default branch, and a null infoType throws NullPointerException at the switch.
    switch (infoType) {
      case NONE:
        sb.append("None/Empty");
        break;
      case UNKNOWN:
        sb.append("Unknown FPGA image");
        break;
      case UNSUPPORTED:
        sb.append("Unsupported type");
        break;
      case V1:
        sb.append("Legacy ").append(imgType.getName()).append(" (");
        // V1 revisions print as eight hex digits, e.g. 0x1A gives "0000001a".
        sb.append(String.format("fwRev=%08x, ", fwRev));
        sb.append(String.format("swRev=%08x", swRev));
        sb.append(')');
        break;
      case V2:
        sb.append(imgType.getName()).append(" (");
        // V2 uses decimal padded to eight digits, so fwRev 1234 prints "00001234".
        sb.append(String.format("fwRev=%08d, ", fwRev));
        sb.append(String.format("commit='%s', ", commit));
        Date d = new Date(buildTs * 1000);
        synchronized (_SDF) {
          sb.append(String.format("build-time='%s', ", _SDF.format(d)));
        }
        // V2 output needs a non-null imgType and macType, otherwise getName throws.
        sb.append(String.format("macType=%s, ", macType.getName()));
        sb.append(String.format("clbBoard=%d", clbBoard));
        sb.append(')');
        break;
    }
    return sb.toString();
  }
}
