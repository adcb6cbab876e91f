// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

/** A console and the process shown in it. */
public class DefaultExecutionResult implements ExecutionResult {
  private final ConsoleView console;
  private final ProcessHandler processHandler;

  public DefaultExecutionResult(ConsoleView console, ProcessHandler processHandler) {
    this.console = console;
    this.processHandler = processHandler;
  }

  @Override
  public ConsoleView getExecutionConsole() {
    return console;
  }

  @Override
  public ProcessHandler getProcessHandler() {
    return processHandler;
  }
}
