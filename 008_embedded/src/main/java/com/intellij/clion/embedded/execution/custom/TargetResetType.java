package com.intellij.clion.embedded.execution.custom;

/**
 * When the Embedded GDB Server configuration sends its reset command around the download of the program.
 */
public enum TargetResetType {
  NEVER,
  BEFORE_DOWNLOAD,
  AFTER_DOWNLOAD,
  BOTH_TIMES
}
