// Stand-in for the host platform: a one-line field for a command line's arguments.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RawCommandLineEditor extends JPanel {
  private final JTextField myTextField;

  public RawCommandLineEditor() {
    this(new com.intellij.ui.components.fields.ExtendableTextField());
  }

  public RawCommandLineEditor(JTextField textField) {
    super(new BorderLayout());
    myTextField = textField;
    add(textField, BorderLayout.CENTER);
  }

  /** The field the arguments are typed in (one that shows extensions, unless another field was given). */
  public com.intellij.ui.components.fields.ExtendableTextField getEditorField() {
    return myTextField instanceof com.intellij.ui.components.fields.ExtendableTextField field ? field : null;
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }
}
