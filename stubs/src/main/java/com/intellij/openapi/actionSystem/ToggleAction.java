// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

/** An action with an on/off state: performing it flips the state. */
public abstract class ToggleAction extends AnAction {
  /** The presentation's client property that holds the state after update. */
  public static final com.intellij.openapi.util.Key<Boolean> SELECTED_KEY = com.intellij.openapi.util.Key.create("ToggleAction.selected");

  protected ToggleAction() {}

  protected ToggleAction(String text) {
    super(text);
  }

  protected ToggleAction(Supplier<String> text) {
    super(text);
  }

  protected ToggleAction(Supplier<String> text, Icon icon) {
    this(text.get(), null, icon);
  }

  protected ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected ToggleAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().putClientProperty(SELECTED_KEY, isSelected(e));
  }
}
