// Stand-in for the host platform: applies the user's changes to an action group (there are none, so the group stays).
package com.intellij.ide.ui.customization;

import com.intellij.openapi.actionSystem.ActionGroup;

public final class CustomizationUtil {
  private CustomizationUtil() {}

  /** The component's context menu: the group registered under the id. */
  public static com.intellij.ui.PopupHandler installPopupHandler(javax.swing.JComponent component, String groupId, String place) {
    return com.intellij.ui.PopupHandler.installPopupMenu(component, groupId, place);
  }

  public static ActionGroup correctActionGroup(ActionGroup group, CustomActionsSchema schema, String defaultGroupName,
                                               String rootGroupName, boolean force) {
    return group;
  }
}
