// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

/** The settings a breakpoint type keeps with each of its breakpoints. */
public abstract class XBreakpointProperties<T> {
  public abstract T getState();

  public abstract void loadState(T state);
}
