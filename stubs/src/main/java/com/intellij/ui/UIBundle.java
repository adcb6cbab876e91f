// Stand-in for the host platform: UI messages that the parts show.
package com.intellij.ui;

import com.intellij.DynamicBundle;

public final class UIBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(UIBundle.class, "messages.UIBundle");

  private UIBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
