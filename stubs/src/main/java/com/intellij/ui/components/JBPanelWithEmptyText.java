// Stand-in for the host platform: a panel that shows a text while it has no children.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JBPanel<JBPanelWithEmptyText> implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);

  public JBPanelWithEmptyText() {
    super();
  }

  public JBPanelWithEmptyText(LayoutManager layout) {
    super(layout);
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public JBPanelWithEmptyText withEmptyText(String text) {
    myEmptyText.setText(text);
    return this;
  }
}
