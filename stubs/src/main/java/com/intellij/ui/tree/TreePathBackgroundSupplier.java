// Stand-in for the host platform.
package com.intellij.ui.tree;

import javax.swing.tree.TreePath;
import java.awt.Color;

/** Gives the background of a tree row (null: the tree's own). */
public interface TreePathBackgroundSupplier {
  Color getPathBackground(TreePath path, int row);
}
