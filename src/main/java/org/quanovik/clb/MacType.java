/*
 * Names the MAC type byte read from V2 image headers; ImageTools falls back to UNKNOWN, which is
 * the only constant here.
 */
package org.quanovik.clb;

import org.quanovik.tools.ValuedEnum;

/**
 * MAC type named in a V2 image header.
 */
public enum MacType implements ValuedEnum {
  UNKNOWN(0, "Unknown");

  /**
   * The wire value that ValuedEnum lookups compare against the header byte.
   */
  private final int value;
  private final String name;

  private MacType(int value, String name) {
    this.value = value;
    this.name = name;
  }

  @Override
  public int getValue() {
    return value;
  }

  public String getName() {
    return name;
  }
}
