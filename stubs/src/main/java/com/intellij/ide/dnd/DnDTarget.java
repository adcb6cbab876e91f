// Stand-in for the host platform: a component that takes drops.
package com.intellij.ide.dnd;

public interface DnDTarget extends DnDDropHandler, DnDTargetChecker {
  default void cleanUpOnLeave() {}

  default void updateDraggedImage(java.awt.Image image, java.awt.Point dropPoint, java.awt.Point imageOffset) {}
}
