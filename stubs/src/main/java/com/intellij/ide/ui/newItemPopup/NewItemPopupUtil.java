// Stand-in for the host platform: the popup that asks for a new item's name.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.host.HostDialogs;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import java.util.List;

public final class NewItemPopupUtil {
  private NewItemPopupUtil() {}

  public static JBPopup createNewItemPopup(String title, JComponent content, JComponent preferableFocusComponent) {
    JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, preferableFocusComponent)
      .setTitle(title)
      .setResizable(false)
      .setMovable(true)
      .setRequestFocus(true)
      .createPopup();
    // As a dialog, it takes the answer "dialog" gave for the next one ("dialog TITLE=NAME; ok"): the name put in its field, then
    // Enter there for OK, else it is closed.
    popup.addListener(new JBPopupListener() {
      @Override
      public void beforeShown(LightweightWindowEvent event) {
        HostDialogs.Answer answer = HostDialogs.take();
        if (answer == null) return;
        List<String> missing = HostDialogs.fill(popup.getContent(), answer);
        HostDialogs.log("dialog " + title + (missing.isEmpty() ? "" : " (no field " + String.join(", ", missing) + ")") +
                        (answer.ok() ? ": OK" : ": Cancel"), popup.getContent());
        if (answer.ok() && preferableFocusComponent instanceof JTextField field) field.postActionEvent();
        else popup.cancel();
      }
    });
    return popup;
  }
}
