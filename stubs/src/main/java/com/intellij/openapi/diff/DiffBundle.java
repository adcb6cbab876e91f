// Stand-in for the host platform: diff messages that the parts show.
package com.intellij.openapi.diff;

import com.intellij.DynamicBundle;

public final class DiffBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(DiffBundle.class, "messages.DiffBundle");

  private DiffBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
