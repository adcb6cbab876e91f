package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.jetbrains.cidr.cpp.CLionExecutionBundle;

/**
 * When the program is loaded into the target before a GDB server debug session: always, only when
 * the binary changed since the last load, or never.
 */
public enum DownloadType {
  ALWAYS,
  UPDATED_ONLY,
  NONE;

  @Override
  public String toString() {
    return CLionExecutionBundle.message("gdbserver.download.type." + name());
  }
}
