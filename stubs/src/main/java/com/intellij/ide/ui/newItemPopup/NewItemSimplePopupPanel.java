// Stand-in for the host platform: the panel of a "new item" popup: a name field that applies on Enter.
package com.intellij.ide.ui.newItemPopup;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.util.function.Consumer;

public class NewItemSimplePopupPanel extends JPanel {
  protected final JTextField myTextField = new JTextField(30);
  private Consumer<? super InputEvent> myApplyAction;

  public NewItemSimplePopupPanel() {
    this(false);
  }

  public NewItemSimplePopupPanel(boolean liveValidation) {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
    myTextField.addActionListener(e -> {
      if (myApplyAction != null) myApplyAction.accept(null);
    });
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public void setApplyAction(Consumer<? super InputEvent> applyAction) {
    myApplyAction = applyAction;
  }

  public void setError(String error) {
    myTextField.setToolTipText(error);
  }
}
