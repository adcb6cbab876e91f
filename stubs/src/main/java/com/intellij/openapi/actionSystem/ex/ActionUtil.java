// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.util.List;

/** Keys of the extra presentation properties a popup list shows. */
public final class ActionUtil {
  private ActionUtil() {}

  public static final Key<String> SECONDARY_TEXT = Key.create("SECONDARY_TEXT");
  public static final Key<String> TOOLTIP_TEXT = Key.create("TOOLTIP_TEXT");
  public static final Key<Icon> SECONDARY_ICON = Key.create("SECONDARY_ICON");
  public static final Key<List<AnAction>> INLINE_ACTIONS = Key.create("INLINE_ACTIONS");
}
