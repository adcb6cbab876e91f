// Stand-in for the host platform: the table model of a tree table: a row a visible tree row.
package com.intellij.ui.treeStructure.treetable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel {
  private final TreeTableModel myModel;
  private final JTree myTree;

  public TreeTableModelAdapter(TreeTableModel model, JTree tree, TreeTable table) {
    myModel = model;
    myTree = tree;
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      @Override
      public void treeExpanded(TreeExpansionEvent event) {
        fireTableDataChanged();
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
        fireTableDataChanged();
      }
    });
    model.addTreeModelListener(new TreeModelListener() {
      @Override
      public void treeNodesChanged(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      @Override
      public void treeNodesInserted(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      @Override
      public void treeNodesRemoved(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      @Override
      public void treeStructureChanged(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }
    });
  }

  /** A change of the tree's model reaches the table's listeners after the change's own event, when its rows are current. */
  private void delayedFireTableDataChanged() {
    javax.swing.SwingUtilities.invokeLater(this::fireTableDataChanged);
  }

  public Object getRowValue(int row) {
    TreePath path = myTree.getPathForRow(row);
    return path == null ? null : path.getLastPathComponent();
  }

  @Override
  public int getRowCount() {
    return myTree.getRowCount();
  }

  @Override
  public int getColumnCount() {
    return myModel.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return myModel.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return myModel.getColumnClass(column);
  }

  @Override
  public Object getValueAt(int row, int column) {
    Object node = getRowValue(row);
    return node == null ? null : myModel.getValueAt(node, column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    Object node = getRowValue(row);
    return node != null && myModel.isCellEditable(node, column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    Object node = getRowValue(row);
    if (node != null) myModel.setValueAt(value, node, column);
  }
}
