// Stand-in for the host platform: a titled panel whose content the title's arrow shows or hides.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class HideableTitledPanel extends JPanel {
  private final JButton myTitle;
  private JComponent myContent;
  private boolean myOn;

  public HideableTitledPanel(String title) {
    super(new BorderLayout());
    myTitle = new JButton(title);
    myTitle.setBorderPainted(false);
    myTitle.setContentAreaFilled(false);
    myTitle.addActionListener(e -> setOn(!myOn));
    add(myTitle, BorderLayout.NORTH);
  }

  public void setContentComponent(JComponent content) {
    if (myContent != null) remove(myContent);
    myContent = content;
    if (content != null) {
      add(content, BorderLayout.CENTER);
      content.setVisible(myOn);
    }
  }

  public void setOn(boolean on) {
    myOn = on;
    if (myContent != null) myContent.setVisible(on);
    revalidate();
  }

  public boolean isExpanded() {
    return myOn;
  }
}
