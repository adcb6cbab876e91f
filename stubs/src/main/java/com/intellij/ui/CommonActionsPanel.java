// Stand-in for the host platform: the button row of a toolbar decorator.
package com.intellij.ui;

import javax.swing.JPanel;
import java.awt.FlowLayout;

public class CommonActionsPanel extends JPanel {
  public enum Buttons { ADD, REMOVE, EDIT, UP, DOWN }

  public CommonActionsPanel() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
  }
}
