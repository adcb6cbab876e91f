// Stand-in for the host platform: a button of a toolbar decorator.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AnActionButton extends AnAction {
  private JComponent myContextComponent;

  protected AnActionButton() {}

  protected AnActionButton(String text) {
    super(text);
  }

  protected AnActionButton(String text, Icon icon) {
    super(text, null, icon);
  }

  protected AnActionButton(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public JComponent getContextComponent() {
    return myContextComponent;
  }

  public void setContextComponent(JComponent contextComponent) {
    myContextComponent = contextComponent;
  }

  public static AnActionButton fromAction(AnAction action) {
    return new AnActionButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon()) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.actionPerformed(e);
      }

      @Override
      public void update(AnActionEvent e) {
        action.update(e);
      }
    };
  }

  public com.intellij.openapi.actionSystem.DataContext getDataContext() {
    return com.intellij.ide.DataManager.getInstance().getDataContext(getContextComponent());
  }

  /** Where a popup of the button is shown: under its context component. */
  public com.intellij.ui.awt.RelativePoint getPreferredPopupPoint() {
    JComponent c = getContextComponent();
    return c == null ? null : new com.intellij.ui.awt.RelativePoint(c, new java.awt.Point(0, c.getHeight()));
  }
}
