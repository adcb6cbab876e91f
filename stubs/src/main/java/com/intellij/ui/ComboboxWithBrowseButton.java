// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/** A combo box with a button beside it. */
public class ComboboxWithBrowseButton extends JPanel {
  private final JComboBox<?> comboBox;
  private final JButton button = new JButton("...");

  public ComboboxWithBrowseButton(JComboBox<?> comboBox) {
    super(new BorderLayout());
    this.comboBox = comboBox;
    add(comboBox, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public JComboBox<?> getComboBox() {
    return comboBox;
  }

  public JButton getButton() {
    return button;
  }

  public void setButtonIcon(Icon icon) {
    button.setIcon(icon);
    button.setText(icon == null ? "..." : "");
  }

  /** The listener hears the button pressed. */
  public void addActionListener(ActionListener listener) {
    button.addActionListener(listener);
  }
}
