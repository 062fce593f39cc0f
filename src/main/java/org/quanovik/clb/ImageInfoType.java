/*
 * Names the header layouts an image can carry, each with a fixed integer code returned through
 * ValuedEnum.
 */
package org.quanovik.clb;

import org.quanovik.tools.ValuedEnum;

public enum ImageInfoType implements ValuedEnum {
  NONE(0),
  UNKNOWN(1),
  V1(2),
  V2(3),
  UNSUPPORTED(4);

  public final int value;

  private ImageInfoType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
