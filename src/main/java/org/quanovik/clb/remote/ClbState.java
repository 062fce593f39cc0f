/*
 * Lists the board states with their wire ids, and byId returns null for an id that no constant
 * has.
 */
package org.quanovik.clb.remote;

public enum ClbState {

  FATAL(-2),
  ERROR(-1),
  UNDEFINED(0),
  IDLE(1),
  /**
   * Constants are not declared in id order, so map ids through byId and never through ordinal.
   */
  INSDETECT(13),
  STANDBY(2),
  PREREQ_MAC(10),
  PREREQ_WR(11),
  PREREQ_SUCCESS(12),
  READY(3),
  RUNNING(5);

  private int _id;

  private ClbState(int id) {
    _id = id;
  }

  public int getId() {
    return _id;
  }

  public static ClbState byId(int id) {
    for (ClbState st : values()) {
      if (st.getId() == id) {
        return st;
      }
    }
    return null;
  }
}
