// Stand-in for the host platform: the debugger UI's session start.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;

/** Makes the debug process of a session once the session exists. */
public abstract class XDebugProcessStarter {
  public abstract XDebugProcess start(XDebugSession session) throws ExecutionException;
}
