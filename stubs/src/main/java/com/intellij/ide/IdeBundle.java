// Stand-in for the host platform: the host's messages that the parts show.
package com.intellij.ide;

import com.intellij.DynamicBundle;

public final class IdeBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(IdeBundle.class, "messages.IdeBundle");

  private IdeBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
