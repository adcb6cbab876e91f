package com.jetbrains.cidr.cpp.execution.gdbserver;

/**
 * When the program is loaded into the target before a GDB server debug session: always, only when
 * the binary changed since the last load, or never.
 */
public enum DownloadType {
  ALWAYS,
  UPDATED_ONLY,
  NONE
}
