// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.List;

/** Orders the actions one shortcut is bound to (registered as "actionPromoter"): those promoted go first, those suppressed go. */
public interface ActionPromoter {
  default List<AnAction> promote(List<? extends AnAction> actions, DataContext context) {
    return List.of();
  }

  default List<AnAction> suppress(List<? extends AnAction> actions, DataContext context) {
    return List.of();
  }
}
