package app.overlay;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import app.graph.Node;

/**
 * A node realizer that stands for one of several realizers, the active one: a group node shows
 * its group realizer (item 0) or its folder realizer (item 1). The box of this realizer is the box
 * of the active one; the active one paints the node's shape.
 */
public class PairItem extends ConnectionEnd {
   private final List items = new ArrayList();
   private ConnectionEnd active;

   public PairItem() {
      this(new NodeRealizer());
   }

   /** A proxy of the given realizer; a proxy given is copied with all its realizers. */
   public PairItem(ConnectionEnd support) {
      super(support);
      if (support instanceof PairItem) {
         PairItem p = (PairItem) support;
         for (int i = 0; i < p.items.size(); i++) {
            ConnectionEnd c = ((ConnectionEnd) p.items.get(i)).copy();
            items.add(c);
            if (p.items.get(i) == p.active)
               active = c;
         }
      } else {
         items.add(support);
         active = support;
      }
   }

   public ConnectionEnd createCopy(ConnectionEnd src) {
      return new PairItem(src);
   }

   /** The active realizer. */
   public ConnectionEnd getEnd() {
      return active;
   }

   public ConnectionEnd getPrimary() {
      return active;
   }

   public int getItemCount() {
      return items.size();
   }

   public ConnectionEnd getItem(int i) {
      return (ConnectionEnd) items.get(i);
   }

   public ConnectionEnd getPart(int i) {
      return getItem(i);
   }

   public void add(ConnectionEnd r) {
      items.add(r);
   }

   /** Makes the realizer the active one (adding it if it is new); the box becomes its box. */
   public void setActiveItem(ConnectionEnd r) {
      if (!items.contains(r))
         items.add(r);
      active = r;
      setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight());
   }

   public void setItem(ConnectionEnd r) {
      setActiveItem(r);
   }

   public void setPart(ConnectionEnd r) {
      setActiveItem(r);
   }

   /** The node this realizer belongs to. */
   public Node getOwner() {
      return getNode();
   }

   /** The selection state of the proxy, as callers save it around a switch of the active realizer. */
   public boolean isFlagged() {
      return isSelected();
   }

   public void setFlag(boolean b) {
      setSelected(b);
   }

   public boolean isMarked() {
      return isSelected();
   }

   public void setMarked(boolean b) {
      setSelected(b);
   }

   public boolean isFirstActive() {
      return isSelected();
   }

   public void setFirstActive(boolean b) {
      setSelected(b);
   }

   protected void boundsChanged() {
      if (active != null && (active.getX() != posX || active.getY() != posY || active.getWidth() != width
            || active.getHeight() != height))
         active.setFrame(posX, posY, width, height);
      super.boundsChanged();
   }

   protected void paintNode(Graphics2D g) {
      if (active != null)
         active.paintNode(g);
      else
         super.paintNode(g);
   }
}
