// Stand-in for the host platform.
package com.intellij.ui.popup;

import java.util.function.Predicate;

/** How an action popup lists its actions. */
public record ActionPopupOptions(boolean showNumbers, boolean useAlphaAsNumbers, boolean showDisabledActions,
                                 boolean honorActionMnemonics, int maxRowCount, boolean autoSelection,
                                 Predicate<Object> preselectCondition) {
  public static ActionPopupOptions create(boolean showNumbers, boolean useAlphaAsNumbers, boolean showDisabledActions,
                                          boolean honorActionMnemonics, int maxRowCount, boolean autoSelection,
                                          Predicate<Object> preselectCondition) {
    return new ActionPopupOptions(showNumbers, useAlphaAsNumbers, showDisabledActions, honorActionMnemonics, maxRowCount,
                                  autoSelection, preselectCondition);
  }
}
