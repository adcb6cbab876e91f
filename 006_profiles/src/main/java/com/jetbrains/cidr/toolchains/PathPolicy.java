package com.jetbrains.cidr.toolchains;

/** Where a tool set's own folders go in the PATH of the processes it runs: before or after the inherited PATH. */
public enum PathPolicy {
  PREPEND,
  APPEND
}
