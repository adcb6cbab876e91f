// Stand-in for the host platform: an item ordered by its weight in the lists that show it.
package com.intellij.ide.util.treeView;

public interface WeighedItem {
  int getWeight();
}
