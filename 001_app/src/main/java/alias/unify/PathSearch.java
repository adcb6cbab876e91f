/*
 * Replaces each arc whose ends sit in groups with different parents by a chain of new arcs through
 * the partition hierarchy. The chain climbs from the source side and descends to the target side.
 * collectEdges brackets the per-arc splits with processAll and attachAllSummaries. splitEdge
 * builds one chain, wires its arcs into the state, and removes the old arc and its representative.
 */
package alias.unify;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.NodeList;
import app.graph.Slot;
import app.graph.model.KeyedNode;
import app.graph.model.NodeOps;
import app.graph.model.TreeBuilder;
import app.layout3.EdgeSizes;

public class PathSearch {
   private PointsToState context;
   private Graph graph;
   private TreeBuilder residual;

   public PathSearch(PointsToState context) {
      this.context = context;
      this.graph = this.context.getGraph();
      this.residual = this.context.getPartition();
   }

   public static NodeList collectEdgesOf(PointsToState context) {
      return (new PathSearch(context)).collectEdges();
   }

   public NodeList collectEdges() {
      boolean toggle = PointsToState.toggle;
      NodeList result = new NodeList();
      this.context.processAll();
      // The snapshot can still hold representatives an earlier split removed; splitEdge returns
      // null for them, so they are skipped.
      Arc[] arcs = this.graph.getArcArray();

      for(int i = 0; i < arcs.length; ++i) {
         NodeList path = this.splitEdge(arcs[i]);
         if (toggle) {
            return path;
         }

         // The result lists the split arcs themselves, which are no longer in the graph.
         if (path != null) {
            result.add(arcs[i]);
         }

         if (toggle) {
            break;
         }
      }

      this.context.attachAllSummaries();
      return result;
   }

   /**
    * Returns null when the arc is gone or its ends' groups share a parent; a collapsed arc is
    * replaced by its representative first.
    */
   public NodeList splitEdge(Arc edge) {
      boolean toggle = PointsToState.toggle;
      if (!this.graph.containsArc(edge)) {
         return null;
      } else {
         if (this.context.isCollapsed(edge)) {
            edge = this.context.getRepresentative(edge);
         }

         EdgeSizes sizes = this.context.getSolver().getEdgeSizes();
         // Both edge and this representative are removed at the end.
         Arc representative = this.context.getRepresentative(edge);
         Object unused = null;
         KeyedNode lower = this.residual.findNode(edge.getSource());
         KeyedNode upper = this.residual.findNode(edge.getTarget());
         if (NodeOps.haveSameParent(lower, upper)) {
            return null;
         } else {
            EdgeList pending = new EdgeList();
            NodeList path = new NodeList();
            this.context.setPointsTo(edge, path);

            // bring the target side to the depth of the source side
            while(upper.getDepth() > lower.getDepth()) {
               pending.push(upper);
               upper = (KeyedNode)upper.getParent();
               if (toggle) {
                  break;
               }
            }

            Arc previous = null;
            Object unusedArc = null;
            Arc lastDown = null;

            // Climbs from the source side, lifting the target side too once depths match, until
            // both share a parent. Each upward arc is linked to the next by setReverse.
            while(!NodeOps.haveSameParent(lower, upper)) {
               KeyedNode parent = (KeyedNode)lower.getParent();
               Arc created = this.graph.createArc(lower.getKey(), parent.getKey());
               this.context.createCopy(created);
               Slot slot = path.append(created);
               if (toggle) {
                  break;
               }

               this.context.setEdges(created, slot);
               this.context.setParent(created, edge);
               if (previous != null) {
                  this.context.setReverse(previous, created);
               }

               if (lower.getDepth() == upper.getDepth()) {
                  pending.push(upper);
                  upper = (KeyedNode)upper.getParent();
               }

               previous = created;
               lower = parent;
            }

            // Popping the stack yields one sideways arc, then downward arcs. Example: S under A
            // and T under B, with A and B sharing a root, gives S→A, A→B, B→T.
            pending.push(upper);

            while(!pending.isEmpty()) {
               KeyedNode next = (KeyedNode)pending.pop();
               Arc created = this.graph.createArc(lower.getKey(), next.getKey());
               this.context.createCopy(created);
               Slot slot = path.append(created);
               this.context.setEdges(created, slot);
               this.context.setParent(created, edge);
               // Each arc here is linked to the one before it, the first to null; the last upward
               // arc is linked to that first arc.
               this.context.setReverse(created, lastDown);
               if (toggle) {
                  break;
               }

               if (previous != null && lastDown == null) {
                  this.context.setReverse(previous, created);
               }

               lastDown = created;
               previous = created;
               lower = next;
            }

            // Both handovers happen while edge and representative are still in the graph, since
            // they are removed only afterwards.
            this.context.transferAndRemoveOutgoing(edge.getSource(), edge, path.firstElement());
            this.context.transferAndRemoveOutgoing(edge.getTarget(), representative, this.context.getRepresentative(path.lastElement()));
            if (sizes != null) {
               sizes.setSizesFromPath(edge, path);
            }

            this.graph.removeArc(edge);
            this.graph.removeArc(representative);
            return path;
         }
      }
   }
}
