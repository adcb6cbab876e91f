// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

/** What a run shows in the run tool window: its name, console, process and component. */
public class RunContentDescriptor extends UserDataHolderBase {
  private final String displayName;
  private final ExecutionConsole executionConsole;
  private final ProcessHandler processHandler;
  private final JComponent component;

  public RunContentDescriptor(String displayName) {
    this(null, null, null, displayName);
  }

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
    this.displayName = displayName;
    this.executionConsole = executionConsole;
    this.processHandler = processHandler;
    this.component = component;
  }

  /** Whether a later run must not take this content's place (here each run gets its own content anyway). */
  public boolean isContentReuseProhibited() {
    return false;
  }

  /** Whether the content is kept out of the run tool window (its run shows elsewhere). */
  public boolean isHiddenContent() {
    return false;
  }

  public String getDisplayName() {
    return displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return executionConsole;
  }

  public ProcessHandler getProcessHandler() {
    return processHandler;
  }

  public JComponent getComponent() {
    return component;
  }
}
