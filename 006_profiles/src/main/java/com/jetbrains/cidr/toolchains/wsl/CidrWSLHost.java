package com.jetbrains.cidr.toolchains.wsl;

import com.intellij.util.system.OS;
import com.jetbrains.cidr.system.HostMachine;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * A Linux distribution of the Windows Subsystem for Linux, whose tools see this machine's drives under /mnt.
 */
public class CidrWSLHost implements HostMachine {
  private final @NotNull String myDistribution;

  public CidrWSLHost(@NotNull String distribution) {
    myDistribution = distribution;
  }

  public @NotNull String getDistribution() {
    return myDistribution;
  }

  @Override
  public boolean isRemote() {
    return true;
  }

  @Override
  public @NotNull OS getOs() {
    return OS.Linux;
  }

  /** The path a Windows path has in the distribution: C:\a\b is /mnt/c/a/b. */
  public @NotNull String convertToRemote(@NotNull String localPath) {
    String path = localPath.replace('\\', '/');
    if (path.length() >= 2 && path.charAt(1) == ':') {
      return "/mnt/" + Character.toLowerCase(path.charAt(0)) + path.substring(2);
    }
    return path;
  }

  @Override
  public String toString() {
    return "WSL: " + myDistribution.toLowerCase(Locale.ROOT);
  }
}
