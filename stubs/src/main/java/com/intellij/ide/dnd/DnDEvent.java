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

  Object getTransferData(DataFlavor flavor);

  void setDropPossible(boolean possible);

  void setDropPossible(boolean possible, String expectedResult);

  boolean isDropPossible();

  void setHighlighting(Component component, int type);

  void hideHighlighter();
}
