// Stand-in for the host platform: editor messages that the parts show.
package com.intellij.openapi.editor;

import com.intellij.DynamicBundle;

public final class EditorBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(EditorBundle.class, "messages.EditorBundle");

  private EditorBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }
}
