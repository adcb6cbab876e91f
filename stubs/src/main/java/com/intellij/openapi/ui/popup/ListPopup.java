// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

/** A popup that shows a list to choose from. */
public interface ListPopup extends JBPopup {

  /** Whether a single entry is chosen at once, before the popup shows. */
  default void setHandleAutoSelectionBeforeShow(boolean autoHandle) {
  }

  default void setShowSubmenuOnHover(boolean show) {
  }
}
