// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

/** The breakpoints of a project. */
public interface XBreakpointManager {
  <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties);

  <P extends XBreakpointProperties> XBreakpoint<P> addBreakpoint(XBreakpointType<XBreakpoint<P>, P> type, P properties);

  void removeBreakpoint(XBreakpoint<?> breakpoint);

  XBreakpoint<?>[] getAllBreakpoints();

  void addBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener);

  void removeBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener);
}
