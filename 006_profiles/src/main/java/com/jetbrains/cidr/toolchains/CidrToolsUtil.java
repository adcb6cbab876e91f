package com.jetbrains.cidr.toolchains;

/** Constants of running a toolchain's tools. */
public final class CidrToolsUtil {
  /** How long a short tool command (a version or id query) may take, in ms. */
  public static final int DEFAULT_COMMAND_TIMEOUT = 30_000;

  private CidrToolsUtil() {}
}
