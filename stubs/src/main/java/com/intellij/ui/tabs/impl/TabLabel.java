// Stand-in for the host platform: the label of a tab (its icon and text).
package com.intellij.ui.tabs.impl;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.tabs.TabInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TabLabel extends JPanel {
  private final TabInfo myInfo;
  private final SimpleColoredComponent myLabel = new SimpleColoredComponent();

  public TabLabel(TabInfo info) {
    super(new BorderLayout());
    myInfo = info;
    add(myLabel, BorderLayout.CENTER);
    setText(info.getText());
    myLabel.setIcon(info.getIcon());
    setToolTipText(info.getTooltipText());
  }

  public TabInfo getInfo() {
    return myInfo;
  }

  public JComponent getLabelComponent() {
    return myLabel;
  }

  public void setText(String text) {
    myLabel.clear();
    if (text != null && !text.isEmpty()) myLabel.append(text);
  }

  public void setAlignmentToCenter(boolean toCenter) {}
}
