// Stand-in for the host platform: the run and console messages that the parts show.
package com.intellij.execution;

import com.intellij.DynamicBundle;

public final class ExecutionBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(ExecutionBundle.class, "messages.ExecutionBundle");

  private ExecutionBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
