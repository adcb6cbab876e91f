package com.jetbrains.cidr.system;

import com.intellij.remote.RemoteCredentials;

import org.jetbrains.annotations.NotNull;

/** A machine reached with credentials (over SSH). */
public interface AuthenticatedHost {
  @NotNull RemoteCredentials getCredentials();

  /** The id of the machine's settings, which its caches are kept under. */
  @NotNull String getHostId();
}
