// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;

import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

/** An editable text field whose drop-down lists the texts entered before. */
public class TextFieldWithHistory extends ComboBox<String> {
  public TextFieldWithHistory() {
    setEditable(true);
  }

  /** The field the text is typed in. */
  public JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public String getText() {
    return getTextEditor().getText();
  }

  public void setText(String text) {
    getTextEditor().setText(text);
  }

  private int historySize = -1;

  /** Keeps at most that many texts in the drop-down (all, when negative). */
  public void setHistorySize(int size) {
    historySize = size;
  }

  /** Puts the typed text first in the drop-down, once, within the history size. */
  public void addCurrentTextToHistory() {
    String text = getText();
    if (text == null || text.isEmpty()) return;
    List<String> history = new java.util.ArrayList<>();
    history.add(text);
    for (int i = 0; i < getItemCount(); i++) {
      if (!text.equals(getItemAt(i))) history.add(getItemAt(i));
    }
    setHistory(historySize >= 0 && history.size() > historySize ? history.subList(0, historySize) : history);
  }

  /** The texts the drop-down offers; the typed text stays. */
  public void setHistory(List<String> history) {
    String text = getText();
    setModel(new DefaultComboBoxModel<>(history.toArray(new String[0])));
    setText(text);
  }
}
