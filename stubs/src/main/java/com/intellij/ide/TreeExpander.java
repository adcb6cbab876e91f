// Stand-in for the host platform: expands and collapses a tree.
package com.intellij.ide;

public interface TreeExpander {
  void expandAll();

  boolean canExpand();

  void collapseAll();

  boolean canCollapse();

  default boolean isExpandAllVisible() {
    return true;
  }

  default boolean isCollapseAllVisible() {
    return true;
  }
}
