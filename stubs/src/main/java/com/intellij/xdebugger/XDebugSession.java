// Stand-in for the host platform: the debugger session of the debugger UI.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;

/** One debug session of a project. */
public interface XDebugSession {
  Project getProject();
}
