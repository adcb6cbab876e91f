// Stand-in for the host platform.
package com.intellij.util.system;

import java.util.Locale;

/** The CPU architecture this program runs on, from the os.arch property. */
public enum CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER;

  public static final CpuArch CURRENT = fromString(System.getProperty("os.arch"));

  public static CpuArch fromString(String arch) {
    return switch (arch.toLowerCase(Locale.ROOT)) {
      case "x86_64", "amd64" -> X86_64;
      case "x86", "i386", "i486", "i586", "i686" -> X86;
      case "aarch64", "arm64" -> ARM64;
      case "arm", "arm32" -> ARM32;
      default -> OTHER;
    };
  }

  public static boolean isIntel64() {
    return CURRENT == X86_64;
  }

  public static boolean isArm64() {
    return CURRENT == ARM64;
  }
}
