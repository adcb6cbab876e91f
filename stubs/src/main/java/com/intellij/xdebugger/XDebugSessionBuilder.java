// Stand-in for the host platform: the start of a debug session.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;

/** Collects what a session is started with, then starts it. */
public final class XDebugSessionBuilder {
  private final XDebuggerManager manager;
  private final XDebugProcessStarter starter;
  private ExecutionEnvironment environment;

  XDebugSessionBuilder(XDebuggerManager manager, XDebugProcessStarter starter) {
    this.manager = manager;
    this.starter = starter;
  }

  /** The execution the session debugs. */
  public XDebugSessionBuilder environment(ExecutionEnvironment environment) {
    this.environment = environment;
    return this;
  }

  public XDebugSession startSession() throws ExecutionException {
    return environment != null ? manager.startSession(environment, starter) : manager.startSessionAndShowTab("Debug", null, starter);
  }
}
