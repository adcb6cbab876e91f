// Stand-in for the host platform: the user's changes to menus and toolbars (none here).
package com.intellij.ide.ui.customization;

public final class CustomActionsSchema {
  private static final CustomActionsSchema INSTANCE = new CustomActionsSchema();

  public static CustomActionsSchema getInstance() {
    return INSTANCE;
  }
}
