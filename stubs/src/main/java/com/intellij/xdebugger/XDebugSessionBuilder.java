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

  public Result startSession() throws ExecutionException {
    return new Result(environment != null ? manager.startSession(environment, starter) : manager.startSessionAndShowTab("Debug", null, starter));
  }

  /** The started session and the content that shows it. */
  public record Result(XDebugSession session) {
    public XDebugSession getSession() {
      return session;
    }

    public com.intellij.execution.ui.RunContentDescriptor getRunContentDescriptor() {
      return session.getRunContentDescriptor();
    }
  }
}
