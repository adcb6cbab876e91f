// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;

/** A debug session; a read-only one (a core dump) cannot be resumed or changed. */
public class XDebugSessionImpl implements XDebugSession {
  private final Project project;
  private volatile boolean readOnly;

  public XDebugSessionImpl(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
}
