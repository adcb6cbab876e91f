// Stand-in for the host platform: a tree cell made of text fragments, each with its own attributes.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  protected boolean mySelected;
  protected boolean myFocused;
  protected JTree myTree;

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                             boolean hasFocus);

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
    myTree = tree;
    mySelected = selected;
    myFocused = hasFocus;
    clear();
    setIcon(null);
    setOpaque(selected);
    if (selected) setBackground(javax.swing.UIManager.getColor("Tree.selectionBackground"));
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public JTree getTree() {
    return myTree;
  }

  public final boolean isFocused() {
    return myFocused;
  }
}
