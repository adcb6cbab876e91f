// Stand-in for the host platform: a tool window's panel: a toolbar above (or beside) the content.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JPanel implements com.intellij.openapi.actionSystem.UiDataProvider {
  private final boolean myVertical;
  private JComponent myToolbar;
  private JComponent myContent;

  public SimpleToolWindowPanel(boolean vertical) {
    this(vertical, false);
  }

  public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  /** The panel as a component (for the tool window's content). */
  public JComponent getComponent() {
    return this;
  }

  public boolean isVertical() {
    return myVertical;
  }

  public JComponent getToolbar() {
    return myToolbar;
  }

  public void setToolbar(JComponent toolbar) {
    if (myToolbar != null) remove(myToolbar);
    myToolbar = toolbar;
    if (toolbar != null) add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
    revalidate();
  }

  public boolean isToolbarVisible() {
    return myToolbar != null && myToolbar.isVisible();
  }

  /** The panel itself adds no data; subclasses add theirs. */
  @Override
  public void uiDataSnapshot(com.intellij.openapi.actionSystem.DataSink sink) {
  }

  public JComponent getContent() {
    return myContent;
  }

  public void setContent(JComponent content) {
    if (myContent != null) remove(myContent);
    myContent = content;
    if (content != null) add(content, BorderLayout.CENTER);
    revalidate();
  }
}
