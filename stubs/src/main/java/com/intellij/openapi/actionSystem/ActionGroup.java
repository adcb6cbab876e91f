// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  private boolean popup;

  protected ActionGroup() {}

  protected ActionGroup(String text, boolean popup) {
    super(text);
    this.popup = popup;
  }

  protected ActionGroup(Supplier<String> text, boolean popup) {
    this(text.get(), popup);
  }

  protected ActionGroup(String text, String description, javax.swing.Icon icon) {
    super(text, description, icon);
  }

  protected ActionGroup(Supplier<String> text, Supplier<String> description, javax.swing.Icon icon) {
    this(text.get(), description.get(), icon);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {}

  private boolean searchable = true;

  /** Whether the action search finds the group's actions. */
  public boolean isSearchable() {
    return searchable;
  }

  public void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  public boolean isPopup() {
    return popup;
  }

  public void setPopup(boolean popup) {
    this.popup = popup;
  }

  /** Marks the child as a primary one of the group (shown on a toolbar itself) or a secondary one (in its menu); this host's toolbars show every child alike. */
  public void setAsPrimary(AnAction action, boolean isPrimary) {
  }

  /** Whether a toolbar shows the group's text beside its icon; this host's toolbars show each action's text alike. */
  public boolean displayTextInToolbar() {
    return false;
  }

  public static final ActionGroup EMPTY_GROUP = new DefaultActionGroup();
}
