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
  public static void performAction(AnAction action, AnActionEvent event) {
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }
}
