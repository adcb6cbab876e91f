// Stand-in for the host platform: a drag event over an attached object.
package com.intellij.ide.dnd;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class DnDEventImpl implements DnDEvent {
  /** The flavor under which a drag hands on its attached object itself. */
  public static final DataFlavor ourDataFlavor = new DataFlavor(Object.class, "host drag object");
  private final DnDAction myAction;
  private final Object myAttachedObject;
  private final Point myPoint;
  private final Component myComponent;
  private boolean myDropPossible;

  public DnDEventImpl(DnDAction action, Object attachedObject, Point point, Component component) {
    myAction = action;
    myAttachedObject = attachedObject;
    myPoint = point;
    myComponent = component;
  }

  @Override
  public DnDAction getAction() {
    return myAction;
  }

  @Override
  public Object getAttachedObject() {
    return myAttachedObject;
  }

  @Override
  public Point getPoint() {
    return myPoint;
  }

  @Override
  public Point getPointOn(Component component) {
    return myComponent == null ? myPoint : SwingUtilities.convertPoint(myComponent, myPoint, component);
  }

  @Override
  public Component getHandlerComponent() {
    return myComponent;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    if (ourDataFlavor.equals(flavor)) return true;
    return myAttachedObject instanceof Transferable t && t.isDataFlavorSupported(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) {
    try {
      if (myAttachedObject instanceof Transferable t && t.isDataFlavorSupported(flavor)) return t.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
    return ourDataFlavor.equals(flavor) ? myAttachedObject : null;
  }

  @Override
  public void setDropPossible(boolean possible) {
    myDropPossible = possible;
  }

  @Override
  public void setDropPossible(boolean possible, String expectedResult) {
    myDropPossible = possible;
  }

  @Override
  public boolean isDropPossible() {
    return myDropPossible;
  }

  @Override
  public void setHighlighting(Component component, int type) {}

  @Override
  public void hideHighlighter() {}
}
