/*
 * Rewires points-to arcs against the partition hierarchy. redirectEndpoints replaces each arc with
 * an end in a non-leaf group by a marked arc between first leaves, and records the new arc as the
 * old arc's defined pointee. redirectEdges walks the points-to chains of the defined pointees of
 * given arcs and queues the chain arcs outside the span each arc covers.
 */
package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.model.KeyedNode;
import app.graph.model.NodeOps;
import app.graph.model.TreeBuilder;

public class FlowUtils {
   /**
    * Iterates over an array taken up front, so new arcs are not revisited; each non-null map gets
    * the old arc's value on the new arc.
    */
   public static void redirectEndpoints(PointsToState state, CapacityMap firstMap, CapacityMap secondMap) {
      boolean toggle = PointsToState.toggle;
      Graph graph = state.getGraph();
      TreeBuilder partition = state.getPartition();
      Arc[] arcs = graph.getArcArray();

      for(int i = 0; i < arcs.length; ++i) {
         boolean changed = false;
         Arc arc = arcs[i];
         Node source = arc.getSource();
         Node target = arc.getTarget();
         KeyedNode sourceKey = partition.findNode(source);
         KeyedNode targetKey = partition.findNode(target);
         // endpoints inside a group are moved to the group's first leaf
         if (!sourceKey.isLeaf()) {
            source = ((KeyedNode)NodeOps.findFirstLeaf(sourceKey)).getKey();
            changed = true;
         }

         if (!targetKey.isLeaf()) {
            target = ((KeyedNode)NodeOps.findFirstLeaf(targetKey)).getKey();
            changed = true;
         }

         // An arc whose ends are both leaves is left as it is.
         if (changed) {
            Arc created = graph.createArc(source, target);
            state.setMarked(created);
            state.setDefinedPointee(arc, created);
            if (firstMap != null) {
               firstMap.set(created, firstMap.get(arc));
            }

            if (secondMap != null) {
               secondMap.set(created, secondMap.get(arc));
            }

            // Removed only after its map values were copied.
            graph.removeArc(arc);
         }

         if (toggle) {
            break;
         }
      }

   }

   public static void redirectAll(PointsToState state) {
      redirectEndpoints(state, null, null);
   }

   public static void redirectEdges(PointsToState state, NodeList edges) {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = edges.listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         // With a dirty list, only its first and last arcs are redirected; otherwise the arc
         // itself is.
         NodeList dirty = state.getDirtyPointsTo(arc);
         if (dirty != null) {
            Arc first = (Arc)dirty.first();
            Arc firstPointee = state.getDefinedPointee(first);
            if (firstPointee != null) {
               redirectChain(state, state.getPointsTo(firstPointee), first.getSource(), first.getTarget());
            }

            Arc last = (Arc)dirty.last();
            Arc lastPointee = state.getDefinedPointee(last);
            if (lastPointee != null) {
               redirectChain(state, state.getPointsTo(lastPointee), last.getSource(), last.getTarget());
            }
         } else {
            Arc pointee = state.getDefinedPointee(arc);
            if (pointee != null) {
               redirectChain(state, state.getPointsTo(pointee), arc.getSource(), arc.getTarget());
            }
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

   }

   /**
    * Queues every chain arc except the run from the first arc leaving start up to the arc leaving
    * end. Example: for x→s, s→m, m→t, t→y with start s and end t, it queues x→s and t→y. If no arc
    * leaves start, the whole chain is queued.
    */
   private static void redirectChain(PointsToState state, NodeList chain, Node start, Node end) {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = chain.listCursor();

      // queue the arcs before the one leaving start
      while(cursor.hasCurrent() && cursor.getNode().getSource() != start) {
         state.setQueued(cursor.getNode());
         cursor.next();
         if (toggle) {
            break;
         }
      }

      // skip the arcs up to the one leaving end
      while(cursor.hasCurrent() && cursor.getNode().getSource() != end) {
         cursor.next();
         if (toggle) {
            break;
         }
      }

      // queue the remaining arcs
      while(cursor.hasCurrent()) {
         state.setQueued(cursor.getNode());
         cursor.next();
         if (toggle) {
            break;
         }
      }

   }
}
