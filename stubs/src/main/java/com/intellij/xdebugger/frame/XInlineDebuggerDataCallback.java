// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

/** Receives the position where a value is shown inline in the editor. */
public abstract class XInlineDebuggerDataCallback {
  public abstract void computed(XSourcePosition position);
}
