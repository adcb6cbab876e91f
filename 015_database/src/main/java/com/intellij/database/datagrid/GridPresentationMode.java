// Stand-in for the data grid platform: how a grid shows its rows.
package com.intellij.database.datagrid;

public enum GridPresentationMode {
  TABLE, TREE_TABLE, TRANSPOSED_TABLE, SINGLE_ROW
}
