// Stand-in for the host platform: renders the tree column of a tree table (the tree's renderer for that row).
package com.intellij.ui.treeStructure.treetable;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Component;

public class TreeTableCellRenderer implements TableCellRenderer {
  private final TreeTable myTreeTable;
  private final TreeTableTree myTree;
  private TreeCellRenderer myTreeCellRenderer;

  public TreeTableCellRenderer(TreeTable treeTable, TreeTableTree tree) {
    myTreeTable = treeTable;
    myTree = tree;
  }

  public void setCellRenderer(TreeCellRenderer renderer) {
    myTreeCellRenderer = renderer;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    TreePath path = myTree.getPathForRow(row);
    TreeCellRenderer renderer = myTreeCellRenderer != null ? myTreeCellRenderer : myTree.getCellRenderer();
    Object node = path == null ? value : path.getLastPathComponent();
    boolean leaf = path == null || myTree.getModel().isLeaf(node);
    return renderer.getTreeCellRendererComponent(myTree, node, isSelected, myTree.isExpanded(row), leaf, row, hasFocus);
  }
}
