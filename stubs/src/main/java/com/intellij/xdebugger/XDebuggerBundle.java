// Stand-in for the host platform: the debugger UI's messages that the parts show.
package com.intellij.xdebugger;

import com.intellij.DynamicBundle;

public final class XDebuggerBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(XDebuggerBundle.class, "messages.XDebuggerBundle");

  private XDebuggerBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
