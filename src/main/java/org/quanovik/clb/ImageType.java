package org.quanovik.clb;

import org.quanovik.tools.ValuedEnum;

/**
 * Kind of firmware image, with the same wire values as CmdSystem.DateRev.ImageType.
 */
public enum ImageType implements ValuedEnum {
  UNKNOWN(0, "Unknown"),
  GOLDEN(1, "Golden"),
  RUNTIME(2, "Runtime"),
  BASE(3, "Base"),
  CALIBRATION(4, "Calib");

  private final int value;
  private final String name;

  private ImageType(int value, String name) {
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
