// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

/** A breakpoint on a line (0-based) of a file. */
public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  String getFileUrl();

  /** The file's path. */
  String getPresentableFilePath();

  /** Whether the line is only stopped at once. */
  default boolean isTemporary() {
    return false;
  }
}
