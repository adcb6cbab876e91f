package com.jetbrains.cidr.system;

import com.intellij.execution.process.BaseProcessHandler;
import org.jetbrains.annotations.NotNull;

/** Process helpers of the C/C++ tools. */
public final class SystemUtil {
  private SystemUtil() {
  }

  /** Ends the handler's process and every process it started, at once. */
  public static void killProcessTree(@NotNull BaseProcessHandler<?> handler) {
    Process process = handler.getProcess();
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
  }
}
