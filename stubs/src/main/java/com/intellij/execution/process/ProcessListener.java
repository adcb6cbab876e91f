// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import java.util.EventListener;

/** Hears a process handler's start, output and end. */
public interface ProcessListener extends EventListener {
  default void startNotified(ProcessEvent event) {}

  /** The process could not be started. */
  default void processNotStarted() {}

  default void processTerminated(ProcessEvent event) {}

  default void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {}

  default void onTextAvailable(ProcessEvent event, Key outputType) {}
}
