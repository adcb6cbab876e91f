// Stand-in for the host platform: the texts of the host's own actions.
package com.intellij.idea;

import com.intellij.DynamicBundle;

public final class ActionsBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(ActionsBundle.class, "messages.ActionsBundle");

  private ActionsBundle() {}

  public static String message(String key, Object... params) {
    return BUNDLE.getMessage(key, params);
  }

  /** The text of the host action with that id. */
  public static String actionText(String actionId) {
    return message("action." + actionId + ".text");
  }
}
