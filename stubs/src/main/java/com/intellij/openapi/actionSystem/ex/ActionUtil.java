// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.util.List;

/** Keys of the extra presentation properties a popup list shows; running an action with an event. */
public final class ActionUtil {
  private ActionUtil() {}

  public static final Key<String> SECONDARY_TEXT = Key.create("SECONDARY_TEXT");
  public static final Key<String> TOOLTIP_TEXT = Key.create("TOOLTIP_TEXT");
  public static final Key<Icon> SECONDARY_ICON = Key.create("SECONDARY_ICON");
  public static final Key<List<AnAction>> INLINE_ACTIONS = Key.create("INLINE_ACTIONS");
  /** Set on a component: its actions may run while it is hidden. */
  public static final Key<Boolean> ALLOW_ACTION_PERFORM_WHEN_HIDDEN = Key.create("ALLOW_ACTION_PERFORM_WHEN_HIDDEN");

  /** Updates the action with the event, then runs it if it is enabled. */
  /** A presentation with this property shows its text beside its icon in a toolbar. */
  public static final Key<Boolean> SHOW_TEXT_IN_TOOLBAR = Key.create("SHOW_TEXT_IN_TOOLBAR");

  /** The component of a toolbar of the group whose actions take their data from the target. */
  public static javax.swing.JComponent createToolbarComponent(javax.swing.JComponent target, String place,
                                                              com.intellij.openapi.actionSystem.ActionGroup group, boolean horizontal) {
    com.intellij.openapi.actionSystem.ActionToolbar toolbar =
      com.intellij.openapi.actionSystem.ActionManager.getInstance().createActionToolbar(place, group, horizontal);
    toolbar.setTargetComponent(target);
    return toolbar.getComponent();
  }

  public static AnAction getAction(String id) {
    return com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(id);
  }

  public static void performAction(AnAction action, AnActionEvent event) {
    action.update(event);
    if (!event.getPresentation().isEnabled()) return;
    ActionManagerEx.getInstanceEx().setLastPreformedActionId(com.intellij.openapi.actionSystem.ActionManager.getInstance().getId(action));
    action.actionPerformed(event);
  }

  /** A group shown even when none of its children is. */
  public static final Key<Boolean> ALWAYS_VISIBLE_GROUP = Key.create("ALWAYS_VISIBLE_GROUP");
  /** A popup group shown inline rather than as a submenu. */
  public static final Key<Boolean> SUPPRESS_SUBMENU = Key.create("SUPPRESS_SUBMENU");
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = Key.create("HIDE_DROPDOWN_ICON");

  /** The text, description, icon and shortcuts of the registered action. */
  public static void copyFrom(AnAction action, String actionId) {
    AnAction source = com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(actionId);
    if (source != null) action.copyFrom(source);
  }

  /** The text, description, icon and shortcuts of the registered action, for an action that stands in for it. */
  public static void mergeFrom(AnAction action, String actionId) {
    copyFrom(action, actionId);
  }

  /** The shortcuts of the registered action. */
  public static com.intellij.openapi.actionSystem.ShortcutSet getShortcutSet(String actionId) {
    return com.intellij.openapi.keymap.KeymapUtil.getActiveKeymapShortcuts(actionId);
  }

  /** Computes the value (here on the calling thread, while the user waits). */
  public static <T> T underModalProgress(com.intellij.openapi.project.Project project, String title, com.intellij.openapi.util.Computable<T> computable) {
    return computable.compute();
  }
}
