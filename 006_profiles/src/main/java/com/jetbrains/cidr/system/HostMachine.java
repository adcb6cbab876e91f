package com.jetbrains.cidr.system;

import com.intellij.util.system.OS;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The machine a toolchain's tools and the debugged programs run on.
 */
public interface HostMachine {
  /** Whether the machine is another one than this program runs on. */
  boolean isRemote();

  default @NotNull OS getOs() {
    return OS.CURRENT;
  }

  /** Whether the files of a remote machine can be reached from here. */
  default boolean hasRemoteFS() {
    return !isRemote();
  }

  /** A path of this machine, made of its parts. */
  default @NotNull Path getPath(@NotNull String first, String @NotNull ... more) {
    return Path.of(first, more);
  }

  /** Starts processes on this machine. */
  default @NotNull CidrProcessBuilder createProcessBuilder() {
    return new CidrProcessBuilder();
  }
}
