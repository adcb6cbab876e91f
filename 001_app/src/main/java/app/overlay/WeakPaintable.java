/*
 * Paints one edge of a graph through an EdgeSplitter, holding the graph and the arc only through
 * weak references so it does not keep them reachable. setTargets fills both references and the
 * offset, and paint and getBounds read them again on every call. Once either reference is null or
 * cleared, paint draws nothing and getBounds returns an empty rectangle.
 */
package app.overlay;

import app.graph.Arc;
import app.geom.Distance;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;

final class WeakPaintable implements Paintable {
   private WeakReference nodeRef;
   private WeakReference entryRef;
   private Distance offset;
   private final EdgeSplitter router;

   private WeakPaintable(EdgeSplitter router) {
      this.router = router;
   }

   public void paint(Graphics2D graphics) {
      // Each reference is read once and passed on, so a collection between the null check and the
      // use cannot reach a cleared reference.
      this.paintEntry(graphics, this.getNode(), this.getEntry());
   }

   private void paintEntry(Graphics2D graphics, EditableValue graph, Arc arc) {
      if (graph != null && arc != null) {
         this.router.paintEdge(graphics, graph.dataOf(arc), this.offset);
      }

   }

   public Rectangle getBounds() {
      return this.boundsOf(this.getNode(), this.getEntry());
   }

   private Rectangle boundsOf(EditableValue graph, Arc arc) {
      return graph != null && arc != null ? this.router.getEdgeBounds(graph.dataOf(arc), this.offset) : new Rectangle(0, 0, -1, -1);
   }

   void setTargets(EditableValue graph, Arc arc, Distance offset) {
      this.nodeRef = graph == null ? null : new WeakReference(graph);
      this.entryRef = arc == null ? null : new WeakReference(arc);
      this.offset = offset;
   }

   private EditableValue getNode() {
      return this.nodeRef == null ? null : (EditableValue)this.nodeRef.get();
   }

   private Arc getEntry() {
      return this.entryRef == null ? null : (Arc)this.entryRef.get();
   }

   /**
    * The placeholder argument is ignored; only the router is kept.
    */
   WeakPaintable(EdgeSplitter router, FloatingPlaceholder placeholder) {
      this(router);
   }
}
