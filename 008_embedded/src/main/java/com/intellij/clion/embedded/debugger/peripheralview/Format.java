package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.Nullable;

/** How a register or field value is shown; the sign is the format's letter in the saved window state. */
public enum Format {
  HEX('x', "Hex"),
  DEC('d', "Decimal"),
  OCT('o', "Octal"),
  BIN('b', "Binary"),
  ENUM('e', "Enum");

  private final char mySign;
  private final String myReadableName;

  Format(char sign, String readableName) {
    mySign = sign;
    myReadableName = readableName;
  }

  public char getSign() {
    return mySign;
  }

  public String getReadableName() {
    return myReadableName;
  }

  public static @Nullable Format fromSign(char sign) {
    for (Format format : values()) {
      if (format.mySign == sign) return format;
    }
    return null;
  }
}
