/*
 * Declares the contract for a group element. A group is itself a BpmnContainer, knows its parent
 * container and its index there, and carries a Bundle key, a selection flag, a size, bounds and
 * insets; it can also be told to revalidate. ElementSelectionAdapter walks its parent chain and
 * reads its selection flag through this interface.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.Bundle;

public abstract interface GroupNode extends BpmnContainer
{
  public abstract BpmnContainer getParent();

  public abstract void setParent(BpmnContainer parent);

  public abstract int getChildIndex();

  public abstract void setChildIndex(int index);

  public abstract void revalidate();

  public abstract Bundle getKey();

  public abstract boolean isSelected();

  public abstract void setSelected(boolean selected);

  public abstract void setWidth(double width);

  public abstract double getWidth();

  public abstract void setHeight(double height);

  public abstract double getHeight();

  public abstract Rectangle2D getBounds();

  public abstract void setInsets(DoubleInsets insets);

  public abstract DoubleInsets getInsets();
}
