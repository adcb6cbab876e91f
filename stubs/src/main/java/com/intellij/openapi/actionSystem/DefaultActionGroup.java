// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();

  public DefaultActionGroup() {}

  public DefaultActionGroup(AnAction... actions) {
    children.addAll(List.of(actions));
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    children.addAll(actions);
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

  public void add(AnAction action) {
    children.add(action);
  }

  public void addAll(Collection<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public void addAll(AnAction... actions) {
    children.addAll(List.of(actions));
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
}
