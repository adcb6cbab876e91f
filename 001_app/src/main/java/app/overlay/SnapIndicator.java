/*
 * Paints the snap marks for a winning SizeGroup on the owner view's graph, in the color RouterBase
 * returns for the owner. Each node in the group's nodes, and then the context node, is drawn
 * through SnapHandler.paintSnap. getBounds walks the same nodes plus the context node and unions
 * each SnapHandler.snapBounds result into one rectangle, so the reported area follows what paint
 * draws.
 */
package app.overlay;

import app.graph.Node;
import app.geom.Geometry;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

class SnapIndicator implements Paintable {
   private final SizeGroup winningEntry;
   private final boolean horizontalSnap;
   private final Node contextNode;
   private final SnapHandler owner;

   SnapIndicator(SnapHandler owner, SizeGroup winningEntry, boolean horizontalSnap, Node contextNode) {
      this.owner = owner;
      this.winningEntry = winningEntry;
      this.horizontalSnap = horizontalSnap;
      this.contextNode = contextNode;
   }

   public void paint(Graphics2D graphics) {
      boolean flag = ConnectionEnd.flag;
      EditableValue graph = this.owner.getView().getGraph();
      graphics.setColor(RouterBase.getColor(this.owner));
      Iterator iterator = this.winningEntry.nodes.iterator();

      do {
         if (!iterator.hasNext()) {
            // The context node is painted after the group's nodes.
            SnapHandler.paintSnap(this.owner, graphics, graph, this.contextNode, this.horizontalSnap);
            return;
         }

         Node node = (Node)iterator.next();
         SnapHandler.paintSnap(this.owner, graphics, graph, node, this.horizontalSnap);
         if (flag) {
            return;
         }
      } while (!flag);

   }

   public Rectangle getBounds() {
      boolean flag = ConnectionEnd.flag;
      EditableValue graph = this.owner.getView().getGraph();
      // Starts with negative width and height, which Rectangle2D treats as empty.
      Rectangle2D bounds = new Rectangle2D.Double(0.0D, 0.0D, -1.0D, -1.0D);
      Iterator iterator = this.winningEntry.nodes.iterator();

      do {
         if (!iterator.hasNext()) {
            Geometry.union(bounds, SnapHandler.snapBounds(this.owner, graph, this.contextNode, this.horizontalSnap), bounds);
            return bounds.getBounds();
         }

         Node node = (Node)iterator.next();
         Geometry.union(bounds, SnapHandler.snapBounds(this.owner, graph, node, this.horizontalSnap), bounds);
         if (flag) {
            return bounds.getBounds();
         }
      } while (!flag);

      return bounds.getBounds();
   }
}
