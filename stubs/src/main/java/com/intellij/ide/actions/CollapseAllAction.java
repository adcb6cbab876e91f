// Stand-in for the host platform: Collapse All of the tree expander the event's context gives.
package com.intellij.ide.actions;

import com.intellij.ide.TreeExpander;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.function.Function;

public class CollapseAllAction extends DumbAwareAction {
  private final Function<? super AnActionEvent, ? extends TreeExpander> myExpander;

  public CollapseAllAction(Function<? super AnActionEvent, ? extends TreeExpander> expander) {
    super("Collapse All");
    myExpander = expander;
  }

  @Override
  public void update(AnActionEvent e) {
    TreeExpander expander = myExpander.apply(e);
    e.getPresentation().setEnabled(expander != null && expander.canCollapse());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    TreeExpander expander = myExpander.apply(e);
    if (expander != null && expander.canCollapse()) expander.collapseAll();
  }
}
