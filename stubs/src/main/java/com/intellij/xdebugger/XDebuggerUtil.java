// Stand-in for the host platform: the debugger UI's helpers.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

/** Makes source positions. */
public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  /** The position of a line (0-based) of a file, or null without a file. */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) return null;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public String toString() {
        return file.getName() + ":" + (line + 1);
      }
    };
  }
}
