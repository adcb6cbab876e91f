// Stand-in for the host platform: the popup that asks for a new item's name.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import javax.swing.JComponent;

public final class NewItemPopupUtil {
  private NewItemPopupUtil() {}

  public static JBPopup createNewItemPopup(String title, JComponent content, JComponent preferableFocusComponent) {
    return JBPopupFactory.getInstance().createComponentPopupBuilder(content, preferableFocusComponent)
      .setTitle(title)
      .setResizable(false)
      .setMovable(true)
      .setRequestFocus(true)
      .createPopup();
  }
}
