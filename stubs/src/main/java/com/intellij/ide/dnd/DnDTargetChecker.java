// Stand-in for the host platform: says whether a drop is possible where the drag is.
package com.intellij.ide.dnd;

public interface DnDTargetChecker {
  boolean update(DnDEvent event);
}
