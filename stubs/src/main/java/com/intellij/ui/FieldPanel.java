// Stand-in for the host platform: a labelled text field, with an optional browse action.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class FieldPanel extends JPanel implements TextAccessor {
  private final JTextField myTextField = new JTextField();

  public FieldPanel(String labelText, String viewerDialogTitle, ActionListener browseButtonActionListener, Runnable documentListener) {
    super(new BorderLayout());
    if (labelText != null) add(new JLabel(labelText), BorderLayout.NORTH);
    add(myTextField, BorderLayout.CENTER);
    if (documentListener != null) {
      myTextField.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent e) {
          documentListener.run();
        }
      });
    }
  }

  public JTextField getTextField() {
    return myTextField;
  }

  @Override
  public String getText() {
    return myTextField.getText();
  }

  @Override
  public void setText(String text) {
    myTextField.setText(text);
  }
}
