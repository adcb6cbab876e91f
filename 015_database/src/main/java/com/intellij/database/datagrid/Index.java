// Stand-in for the data grid platform: an index of a row or column, in the model or in the view.
package com.intellij.database.datagrid;

public interface Index {
  int asInteger();
}
