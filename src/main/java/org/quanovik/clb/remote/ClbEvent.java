/*
 * Lists the board events with the integer ids used on the wire, and byId maps an id back to its
 * constant or to null.
 */
package org.quanovik.clb.remote;

public enum ClbEvent {

  _FATAL(-2),
  _ERROR(-1),
  _BOOT(0),
  INIT(1),
  CONFIGURE(2),
  RESET(8),
  _WR_VALID(11),
  _MAC_VALID(12),
  ABORT(13),
  _CONFIGURE(14),
  QUIT(7),
  START(3),
  STOP(6),
  RECOVER(16),
  _RESTART(17),
  _INS_FOUND(18);

  private int _id;

  private ClbEvent(int id) {
    _id = id;
  }

  public int getId() {
    return _id;
  }

  /**
   * Searches by id rather than ordinal, since declaration order differs from id order (QUIT 7
   * follows _CONFIGURE 14).
   */
  public static ClbEvent byId(int id) {
    for (ClbEvent ev : values()) {
      if (ev.getId() == id) {
        return ev;
      }
    }
    return null;
  }
}
