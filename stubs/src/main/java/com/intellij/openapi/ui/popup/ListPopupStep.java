// Stand-in for the host platform: popups made of steps.
package com.intellij.openapi.ui.popup;

import java.util.List;
import javax.swing.Icon;

/** A step that lists values to choose from. */
public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();

  default boolean isSelectable(T value) {
    return true;
  }

  default Icon getIconFor(T value) {
    return null;
  }

  String getTextFor(T value);

  default int getDefaultOptionIndex() {
    return 0;
  }
}
