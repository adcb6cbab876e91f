// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

import java.util.EventListener;

/** Hears breakpoints added, removed and changed. */
public interface XBreakpointListener<B extends XBreakpoint<?>> extends EventListener {
  default void breakpointAdded(B breakpoint) {}

  default void breakpointRemoved(B breakpoint) {}

  default void breakpointChanged(B breakpoint) {}
}
