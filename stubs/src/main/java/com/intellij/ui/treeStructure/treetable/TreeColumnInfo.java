// Stand-in for the host platform: the column of a tree table that shows the tree.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.util.ui.ColumnInfo;

public class TreeColumnInfo extends ColumnInfo<Object, String> {
  public TreeColumnInfo(String name) {
    super(name);
  }

  @Override
  public Class<?> getColumnClass() {
    return TreeTableModel.class;
  }

  @Override
  public String valueOf(Object object) {
    return String.valueOf(object);
  }
}
