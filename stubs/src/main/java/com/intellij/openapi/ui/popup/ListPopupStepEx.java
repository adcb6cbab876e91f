// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

/** A popup step that shows a second text and icon beside an entry. */
public interface ListPopupStepEx<T> {
  String getSecondaryTextFor(T value);

  Icon getSecondaryIconFor(T value);
}
