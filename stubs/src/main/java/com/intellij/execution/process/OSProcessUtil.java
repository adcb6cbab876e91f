// Stand-in for the host platform.
package com.intellij.execution.process;

/** Operating-system process helpers. */
public final class OSProcessUtil {
  private OSProcessUtil() {}

  /** Ends the process and every process it started. */
  public static void killProcessTree(Process process) {
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
  }
}
