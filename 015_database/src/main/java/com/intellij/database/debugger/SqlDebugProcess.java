/*
 * A base debug process for SQL that leaves the editors provider to subclasses.
 */
package com.intellij.database.debugger;

import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NotNull;

public abstract class SqlDebugProcess extends XDebugProcess {
  protected SqlDebugProcess(@NotNull XDebugSession session) {
    super(session);
  }

  @Override
  public abstract @NotNull XDebuggerEditorsProvider getEditorsProvider();

  /**
   * Stopping does nothing at this level; any teardown must come from a subclass.
   */
  @Override
  public void stop() {
  }
}
