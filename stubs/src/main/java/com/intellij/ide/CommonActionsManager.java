// Stand-in for the host platform: the common tree actions (expand all, collapse all).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager INSTANCE = new CommonActionsManager();

  public static CommonActionsManager getInstance() {
    return INSTANCE;
  }

  public AnAction createExpandAllAction(TreeExpander expander, JComponent component) {
    return new DumbAwareAction("Expand All") {
      @Override
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canExpand());
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        expander.expandAll();
      }
    };
  }

  public AnAction createCollapseAllAction(TreeExpander expander, JComponent component) {
    return new DumbAwareAction("Collapse All") {
      @Override
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canCollapse());
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        expander.collapseAll();
      }
    };
  }

  /** Expands all the rows of the tree. */
  public AnAction createExpandAllHeaderAction(javax.swing.JTree tree) {
    return createExpandAllAction(new com.intellij.ide.DefaultTreeExpander(tree), tree);
  }

  /** Collapses all the rows of the tree. */
  public AnAction createCollapseAllHeaderAction(javax.swing.JTree tree) {
    return createCollapseAllAction(new com.intellij.ide.DefaultTreeExpander(tree), tree);
  }

  public AnAction createExpandAllHeaderAction(TreeExpander expander, JComponent component) {
    return createExpandAllAction(expander, component);
  }

  public AnAction createCollapseAllHeaderAction(TreeExpander expander, JComponent component) {
    return createCollapseAllAction(expander, component);
  }
}
