/*
 * Decodes an error report from a MessageReader. The layout is a U8 code and a U8 trace count, then
 * for each location a file string, a U16 line, a function string and a U8 count of key/value
 * pairs, each pair being a string and a U32. The reads must happen in exactly this order because
 * each one consumes bytes from the same reader. toString looks the code up in ErrorCode and lists
 * each location, with its context values in both decimal and hex.
 */
package org.quanovik.clb.remote;

import org.quanovik.clb.remote.msg.MessageReader;

public class ClbError {

  public static enum ErrorCode {
    NONE(0, "No error"),
    UNKNOWN(1, "Unknown"),
    SYSTEM(2, "Serious system error"),
    INV_ARG(3, "Invalid argument"),
    INV_STATE(4, "Invalid state"),
    RES_EXH(5, "Resource exhausted (memory, handles)"),
    NOT_IMPL(6, "Not implemented"),
    TIMEOUT(7, "Timeout occurred"),
    OVERFLOW(8, "Buffer overflow"),
    NO_DEV(9, "No such device or address"),
    DEV_BUSY(10, "Device busy"),
    BUS(11, "General bus error"),
    PROTOCOL(12, "Protocol error (either over wire, or stored)"),
    DEV_FAIL(13, "Device failure"),
    NOT_SUP(14, "Not supported operation"),
    NOT_EXIST(15, "Does not exist"),
    ;

    private final int _code;
    private final String _desc;

    private ErrorCode(int code, String desc) {
      _code = code;
      _desc = desc;
    }

    public int getCode() {
      return _code;
    }

    public String getDesc() {
      return _desc;
    }

    /**
     * Linear search over all constants that returns null for an unmatched code such as 16.
     */
    public static ErrorCode byCode(int code) {
      for (ErrorCode e : ErrorCode.values()) {
        if (e.getCode() == code) {
          return e;
        }
      }
      return null;
    }

    @Override
    public String toString() {
      return String.format("%s (%d): '%s'", name(), _code, _desc);
    }
  }

  public static class KeyVal {
    public final String key;
    /**
     * A long, so the full unsigned U32 range fits.
     */
    public final long val;

    public KeyVal(String key, long val) {
      this.key = key;
      this.val = val;
    }

    public static KeyVal fromReader(MessageReader mr) {
      String key = mr.readString();
      long val = mr.readU32();
      return new KeyVal(key, val);
    }
  }

  public static class CodeLoc {
    public final String path;
    public final String func;
    public final int line;
    public final KeyVal[] ctx;

    public CodeLoc(String path, String func, int line, KeyVal[] ctx) {
      this.path = path;
      this.func = func;
      this.line = line;
      this.ctx = ctx;
    }

    public static CodeLoc fromReader(MessageReader mr) {
      String filename = mr.readString();
      // On the wire the line comes before the function name, while the constructor takes the
      // function before the line.
      int lineNo = mr.readU16();
      String funcname = mr.readString();
      int ctxCount = mr.readU8();
      // A U8 count allows 0 to 255 entries, and zero gives an empty array.
      KeyVal[] ctx = new KeyVal[ctxCount];
      for (int i = 0; i < ctxCount; i++) {
        ctx[i] = KeyVal.fromReader(mr);
      }
      return new CodeLoc(filename, funcname, lineNo, ctx);
    }
  }

  public final int code;
  public final CodeLoc[] locs;

  public ClbError(int code, CodeLoc[] locs) {
    this.code = code;
    this.locs = locs;
  }

  public static ClbError fromReader(MessageReader mr) {
    // Kept as a raw int, so codes with no ErrorCode constant are still stored.
    int errorCode = mr.readU8();
    int traceCount = mr.readU8();
    CodeLoc[] cl = new CodeLoc[traceCount];
    for (int i = 0; i < traceCount; i++) {
      cl[i] = CodeLoc.fromReader(mr);
    }
    return new ClbError(errorCode, cl);
  }

  private void toStringBuilder(StringBuilder sb) {
    // For an unknown code byCode returns null and the text reads "Error null".
    sb.append(String.format("Error %s", ErrorCode.byCode(code)));
    for (int i = 0; i < locs.length; i++) {
      // append path, func, line
      CodeLoc cl = locs[i];
      sb.append(String.format("\n * in %s (%s:%d)", cl.func, cl.path, cl.line));
      for (int j = 0; j < cl.ctx.length; j++) {
        // Each value prints twice, e.g. 255 gives "255 (000000ff)".
        sb.append(String.format("\n   - %s=%d (%08x)", cl.ctx[j].key, cl.ctx[j].val, cl.ctx[j].val));
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    toStringBuilder(sb);
    return sb.toString();
  }
}
