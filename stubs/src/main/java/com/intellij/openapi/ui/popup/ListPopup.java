// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

/** A popup that shows a list to choose from. */
public interface ListPopup extends JBPopup {
}
