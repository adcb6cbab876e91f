// Stand-in for the host platform: an action shown as selected or not (kept in its presentation).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

public interface Toggleable {
  Key<Boolean> SELECTED_KEY = ToggleAction.SELECTED_KEY;

  static boolean isSelected(Presentation presentation) {
    return Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_KEY));
  }

  static void setSelected(Presentation presentation, boolean selected) {
    presentation.putClientProperty(SELECTED_KEY, selected);
  }
}
