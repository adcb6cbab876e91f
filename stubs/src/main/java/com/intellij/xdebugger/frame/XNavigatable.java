// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

/** Receives the source position of a value (where it is declared), or null for none. */
public interface XNavigatable {
  void setSourcePosition(XSourcePosition sourcePosition);
}
