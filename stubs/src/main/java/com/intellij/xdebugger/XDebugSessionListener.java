// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger;

import java.util.EventListener;

/** Hears a debug session pause, resume and stop. */
public interface XDebugSessionListener extends EventListener {
  default void sessionPaused() {}

  default void sessionResumed() {}

  default void sessionStopped() {}
}
