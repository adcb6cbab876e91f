// Stand-in for the host platform.
package com.intellij.ui.list;

import java.awt.Color;

/** A list that gives the background of a cell, or null for the list's own. */
public interface ListCellBackgroundSupplier<T> {
  Color getCellBackground(T value, int row);
}
