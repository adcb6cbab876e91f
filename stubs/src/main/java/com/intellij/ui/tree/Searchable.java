// Stand-in for the host platform: a tree model that finds the path of an object.
package com.intellij.ui.tree;

import org.jetbrains.concurrency.Promise;

import javax.swing.tree.TreePath;

public interface Searchable {
  Promise<TreePath> getTreePath(Object object);
}
