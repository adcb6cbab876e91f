// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** Where a value is shown. */
public enum XValuePlace {
  TREE, TOOLTIP
}
