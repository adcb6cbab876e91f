// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** What a stopped program shows: its threads' stacks, one of them active. */
public abstract class XSuspendContext {
  public XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public XExecutionStack[] getExecutionStacks() {
    XExecutionStack active = getActiveExecutionStack();
    return active == null ? new XExecutionStack[0] : new XExecutionStack[]{active};
  }
}
