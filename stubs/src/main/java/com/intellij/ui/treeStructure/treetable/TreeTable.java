// Stand-in for the host platform: a table whose rows are the visible rows of a tree; the tree column shows the tree's cells.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.ui.table.JBTable;

import javax.swing.table.TableCellRenderer;

public class TreeTable extends JBTable {
  private TreeTableTree myTree;
  private TreeTableModel myTableModel;

  public TreeTable(TreeTableModel treeTableModel) {
    super();
    setModel(treeTableModel);
  }

  public void setModel(TreeTableModel treeTableModel) {
    myTableModel = treeTableModel;
    myTree = new TreeTableTree(treeTableModel, this);
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(true);
    treeTableModel.setTree(myTree);
    super.setModel(new TreeTableModelAdapter(treeTableModel, myTree, this));
    setTableModel(treeTableModel);
  }

  /** Called when the model is set (subclasses set up what depends on it). */
  protected void setTableModel(TreeTableModel treeTableModel) {}

  public void setTreeCellRenderer(javax.swing.tree.TreeCellRenderer renderer) {
    myTree.setCellRenderer(renderer);
  }

  public TreeTableTree getTree() {
    return myTree;
  }

  public TreeTableModel getTableModel() {
    return myTableModel;
  }

  public void setRootVisible(boolean visible) {
    myTree.setRootVisible(visible);
  }

  public boolean isRootVisible() {
    return myTree.isRootVisible();
  }

  public boolean isTreeColumn(int column) {
    return TreeTableModel.class.isAssignableFrom(getColumnClass(column));
  }

  public void reinitializeRenderers() {}

  protected TreeTableCellRenderer createTableRenderer(TreeTableModel treeTableModel) {
    return new TreeTableCellRenderer(this, myTree);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    if (myTree != null && isTreeColumn(column)) return createTableRenderer(myTableModel);
    return super.getCellRenderer(row, column);
  }

  public Object getValueAt(int row) {
    return ((TreeTableModelAdapter)getModel()).getRowValue(row);
  }
}
