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

  /** The texts the drop-down offers; the typed text stays. */
  public void setHistory(List<String> history) {
    String text = getText();
    setModel(new DefaultComboBoxModel<>(history.toArray(new String[0])));
    setText(text);
  }
}
