// Stand-in for the host platform.
package com.intellij.codeInsight.daemon;

import com.intellij.DynamicBundle;

public final class DaemonBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(DaemonBundle.class, "messages.DaemonBundle");

  private DaemonBundle() {}

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
