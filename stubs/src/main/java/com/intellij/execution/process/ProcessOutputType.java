// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Tells the output streams apart. */
public final class ProcessOutputType {
  private ProcessOutputType() {}

  public static boolean isStdout(Key<?> key) {
    return key == ProcessOutputTypes.STDOUT;
  }

  public static boolean isStderr(Key<?> key) {
    return key == ProcessOutputTypes.STDERR;
  }

  /** The process handler's own messages (the command line, the exit code). */
  public static boolean isSystem(Key<?> key) {
    return key == ProcessOutputTypes.SYSTEM;
  }
}
