// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();
  private final java.util.Map<AnAction, Constraints> constraints = new java.util.IdentityHashMap<>();

  public DefaultActionGroup() {}

  public DefaultActionGroup(AnAction... actions) {
    children.addAll(List.of(actions));
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public DefaultActionGroup(String name, String description, javax.swing.Icon icon) {
    super(name, description, icon);
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(Supplier<String> name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(String name, List<? extends AnAction> actions) {
    super(name, false);
    children.addAll(actions);
  }

  /** A group shown as a submenu. */
  public static DefaultActionGroup createPopupGroup(Supplier<String> name) {
    return new DefaultActionGroup(name, true);
  }

  public void add(AnAction action) {
    children.add(action);
  }

  /** Adds the action at the end, remembering the place it asked for. */
  public void add(AnAction action, Constraints constraints) {
    children.add(action);
    if (constraints != null) this.constraints.put(action, constraints);
  }

  /** The place the child was added with, or null when it was added with none. */
  public Constraints getConstraints(AnAction action) {
    return constraints.get(action);
  }

  /** The children as added, whatever getChildren(AnActionEvent) makes of them. */
  public final AnAction[] getChildren(ActionManager actionManager) {
    return children.toArray(AnAction[]::new);
  }

  public void addAll(Collection<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public void addAll(AnAction... actions) {
    children.addAll(List.of(actions));
  }

  public void addSeparator(String text) {
    add(new Separator(text));
  }

  public void addSeparator() {
    children.add(Separator.getInstance());
  }

  public void remove(AnAction action) {
    children.remove(action);
  }

  public void removeAll() {
    children.clear();
  }

  public int getChildrenCount() {
    return children.size();
  }

  public AnAction[] getChildActionsOrStubs() {
    return children.toArray(AnAction[]::new);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return children.toArray(AnAction[]::new);
  }

  public boolean containsAction(AnAction action) {
    for (AnAction a : getChildActionsOrStubs()) if (a == action) return true;
    return false;
  }
}
