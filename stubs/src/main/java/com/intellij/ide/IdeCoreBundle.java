// Stand-in for the host platform: core messages that the parts show.
package com.intellij.ide;

import com.intellij.DynamicBundle;

public final class IdeCoreBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(IdeCoreBundle.class, "messages.IdeCoreBundle");

  private IdeCoreBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
