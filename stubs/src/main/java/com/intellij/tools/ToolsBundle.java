// Stand-in for the host platform.
package com.intellij.tools;

import com.intellij.DynamicBundle;

/** The messages of the external tools. */
public final class ToolsBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(ToolsBundle.class, "messages.ToolsBundle");

  private ToolsBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
