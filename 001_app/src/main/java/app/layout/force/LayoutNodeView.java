package app.layout.force;

import app.graph.Node;

/**
 * Exposes only getters; getNode returns the underlying graph node.
 */
public interface LayoutNodeView {

   public ReadablePosition getPosition();
   
   public double getX();

   public double getY();

   public double getZ();

   public double getHeight();

   public double getWidth();

   public double getDamping();

   public ReadablePosition getForce();

   public double getMass();

   public double getRadius();

   public double getWeight();

   public double getLeft();

   public double getTop();

   public Node getKey();

   public default Node getNode() {
      return getKey();
   }

   public boolean hasParent();

   /**
    * True for a group node whose children are laid out inside it.
    */
   public boolean isCompound();

   /**
    * Mean of width and height, twice the radius of a node that keeps its default radius.
    */
   public default double getSize() {
      return (getWidth() + getHeight()) / 2.0;
   }

   /**
    * The node's remaining movement energy, its damping.
    */
   public default double getEnergy() {
      return getDamping();
   }

   public boolean isActive();

   LayoutNodeView getParent();

   public double getRight();

   public double getBottom();

   public boolean isHidden();

   public boolean isSettled();

   public boolean isSelected();

   public boolean isHighlighted();

}
