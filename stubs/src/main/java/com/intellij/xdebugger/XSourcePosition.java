// Stand-in for the host platform: the debugger UI's positions in source files.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

/** A place in a source file: the file and a line (0-based). */
public interface XSourcePosition {
  int getLine();

  VirtualFile getFile();

  default int getOffset() {
    return -1;
  }

  /** Opens the file at the position's line. */
  default com.intellij.pom.Navigatable createNavigatable(com.intellij.openapi.project.Project project) {
    return new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, getFile(), getLine(), 0);
  }
}
