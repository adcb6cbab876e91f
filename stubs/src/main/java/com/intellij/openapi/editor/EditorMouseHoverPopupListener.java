// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.ui.popup.AbstractPopup;

/** Hears the popup shown when the mouse rests over a highlighted problem. */
public interface EditorMouseHoverPopupListener {
  void popupShown(Editor editor, AbstractPopup popup, HighlightInfo info);

  default void popupUpdated(Editor editor, AbstractPopup popup, HighlightInfo info) {}
}
