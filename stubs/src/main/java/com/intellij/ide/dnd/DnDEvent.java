// Stand-in for the host platform: a drag over or a drop on a target.
package com.intellij.ide.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

public interface DnDEvent {
  DnDAction getAction();

  Object getAttachedObject();

  Point getPoint();

  Point getPointOn(Component component);

  Component getHandlerComponent();

  boolean isDataFlavorSupported(DataFlavor flavor);

  Object getTransferData(DataFlavor flavor) throws java.io.IOException, java.awt.datatransfer.UnsupportedFlavorException;

  void setDropPossible(boolean possible);

  void setDropPossible(boolean possible, String expectedResult);

  boolean isDropPossible();

  void setHighlighting(Component component, int type);

  void hideHighlighter();

  /** Highlights a rectangle of a component as the drop place (the stand-in draws no highlight). */
  default void setHighlighting(com.intellij.ui.awt.RelativeRectangle rectangle, int type) {}

  /** The kinds of drop place highlighting, as the type of {@link #setHighlighting}. */
  interface DropTargetHighlightingType {
    int RECTANGLE = 1;
  }

  /** Asks another target whether it takes this drag. */
  default boolean delegateUpdateTo(DnDTarget target) {
    return target.update(this);
  }

  /** Hands this drop to another target. */
  default void delegateDropTo(DnDTarget target) {
    target.drop(this);
  }
}
