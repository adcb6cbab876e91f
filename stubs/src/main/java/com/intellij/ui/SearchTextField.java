// Stand-in for the host platform: a search field (a text field that shows a text while empty).
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.JPanel;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

public class SearchTextField extends JPanel {
  private final JBTextField myTextField = new JBTextField();

  public SearchTextField() {
    this(true);
  }

  public SearchTextField(boolean historyEnabled) {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
  }

  public JBTextField getTextEditor() {
    return myTextField;
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public void addDocumentListener(DocumentListener listener) {
    myTextField.getDocument().addDocumentListener(listener);
  }

  public void selectText() {
    myTextField.selectAll();
  }
}
