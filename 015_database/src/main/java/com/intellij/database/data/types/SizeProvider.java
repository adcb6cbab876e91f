// Stand-in for the data grid platform: a column's size (precision) and scale.
package com.intellij.database.data.types;

public interface SizeProvider {
  int getSize();

  int getScale();
}
