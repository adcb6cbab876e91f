// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XSourcePosition;

/** A breakpoint: its type, settings, condition and whether it is on. */
public interface XBreakpoint<P extends XBreakpointProperties> {
  XBreakpointType<?, P> getType();

  P getProperties();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  /** The condition text, or null for none. */
  String getCondition();

  void setCondition(String condition);

  XSourcePosition getSourcePosition();
}
