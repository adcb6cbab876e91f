// Stand-in for the host platform: the count label of a side panel item.
package com.intellij.openapi.roots.ui.configuration;

import javax.swing.JLabel;

public class SidePanelCountLabel extends JLabel {
  private boolean mySelected;

  public void setSelected(boolean selected) {
    mySelected = selected;
  }

  public boolean isSelected() {
    return mySelected;
  }
}
