package com.jetbrains.cidr.system;

import org.jetbrains.annotations.NotNull;

/** Helpers of remote machines and containers. */
public final class RemoteHostUtil {
  private RemoteHostUtil() {}

  /** The shell of a remote Unix machine or container. */
  public static @NotNull String remoteShell() {
    return "/bin/sh";
  }
}
