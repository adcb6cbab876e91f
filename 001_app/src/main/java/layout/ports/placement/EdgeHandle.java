/*
 * Views an arc from one of its ends. When reversed is false the start is the source and the end
 * the target; when true the two swap. Each getter and setter routes to the matching source- or
 * target-side call of the LayoutGraph, so callers can treat both directions alike. The port
 * constraints are read once, in the constructor, from the arc's EdgeDirection.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

class EdgeHandle {
   private final Arc port;
   private final PortConstraint startPoints;
   private final PortConstraint endPoints;
   private final LayoutGraph graph;
   private final boolean reversed;

   private EdgeHandle(Arc port, LayoutGraph graph, NodeEdgeInfoProvider edgeInfo, boolean reversed) {
      this.port = port;
      this.graph = graph;
      EdgeDirection direction = edgeInfo.getEdgeInfo(port);
      // Unreversed, the start takes the backward constraint and the end the forward one; reversing
      // swaps them.
      this.startPoints = reversed ? direction.forwardConstraint() : direction.backwardConstraint();
      this.endPoints = reversed ? direction.backwardConstraint() : direction.forwardConstraint();
      this.reversed = reversed;
   }

   public Node getStart() {
      return this.reversed ? this.port.getTarget() : this.port.getSource();
   }

   public Node getEnd() {
      return !this.reversed ? this.port.getTarget() : this.port.getSource();
   }

   public PortConstraint getStartPoints() {
      return this.startPoints;
   }

   public PortConstraint getEndPoints() {
      return this.endPoints;
   }

   public Arc getNode() {
      return this.port;
   }

   /**
    * Matches by Arc.equals against the wrapped arc.
    */
   public boolean isFor(Arc edge) {
      return this.port.equals(edge);
   }

   /**
    * Reads the graph's computed anchor for the start side, while setPosition writes that side's
    * offset.
    */
   public Distance getPosition() {
      return this.reversed ? this.graph.computeTargetAnchor(this.port) : this.graph.computeSourceAnchor(this.port);
   }

   /**
    * When reversed this writes the target offset, otherwise the source offset; the opposite and
    * end variants below use the other end by the same rule.
    */
   public void setPosition(Distance position) {
      if (this.reversed) {
         this.graph.setTargetOffset(this.port, position);
         if (!Config2.X) {
            return;
         }
      }

      this.graph.setSourceOffset(this.port, position);
   }

   public Distance getOppositePosition() {
      return !this.reversed ? this.graph.computeTargetAnchor(this.port) : this.graph.computeSourceAnchor(this.port);
   }

   public void setOppositePosition(Distance position) {
      if (!this.reversed) {
         this.graph.setTargetOffset(this.port, position);
         if (!Config2.X) {
            return;
         }
      }

      this.graph.setSourceOffset(this.port, position);
   }

   /**
    * Start and end offsets are the graph's edge source and target points, picked by the same
    * reversed-to-target rule as the positions.
    */
   public Distance getStartOffset() {
      return this.reversed ? this.graph.getEdgeTargetPoint(this.port) : this.graph.getEdgeSourcePoint(this.port);
   }

   public void setStartOffset(Distance offset) {
      if (this.reversed) {
         this.graph.setEdgeTargetPoint(this.port, offset);
         if (!Config2.X) {
            return;
         }
      }

      this.graph.setEdgeSourcePoint(this.port, offset);
   }

   public Distance getEndOffset() {
      return !this.reversed ? this.graph.getEdgeTargetPoint(this.port) : this.graph.getEdgeSourcePoint(this.port);
   }

   public void setEndOffset(Distance offset) {
      if (!this.reversed) {
         this.graph.setEdgeTargetPoint(this.port, offset);
         if (!Config2.X) {
            return;
         }
      }

      this.graph.setEdgeSourcePoint(this.port, offset);
   }

   /**
    * Gives other classes in the package access to the wrapped arc.
    */
   static Arc portOf(EdgeHandle handle) {
      return handle.port;
   }

   EdgeHandle(Arc port, LayoutGraph graph, NodeEdgeInfoProvider edgeInfo, boolean reversed, ReferenceComparator unused) {
      this(port, graph, edgeInfo, reversed);
   }
}
