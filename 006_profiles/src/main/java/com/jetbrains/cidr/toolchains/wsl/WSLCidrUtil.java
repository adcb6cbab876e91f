package com.jetbrains.cidr.toolchains.wsl;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.util.system.OS;

import org.jetbrains.annotations.Nullable;

public final class WSLCidrUtil {
  private WSLCidrUtil() {}

  /** The WSL distribution of that name; none where there is no WSL (not on Windows). */
  public static @Nullable WSLDistribution getDistributionByMsId(@Nullable String msId) {
    return msId == null || OS.CURRENT != OS.Windows ? null : new WSLDistribution(msId);
  }
}
