/*
 * Assigns layers to a graph while putting two given node sets on their own outer layers, and
 * passes bound assignment and node placement straight to assigner and placer. assignLayers removes
 * the nodes in sourceEdges and targetEdges through a RouteBuilder and layers the rest with
 * counter, once per connected component unless counter is a ComponentLayerer. When sources exist,
 * it raises every layer index by one, then puts sources on layer 0 and targets on the last layer.
 * counter, assigner and placer must be set before their methods are called.
 */
package layout.balanced;

import app.config.RouteBuilder;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.partition.GraphUtil;

class LayererBase implements Layerer, Assigner, AlignmentLayouter {
   Layerer counter;
   Assigner assigner;
   AlignmentLayouter placer;
   Bundle sourceEdges;
   Bundle targetEdges;
   private final HierarchicLayerer owner;

   LayererBase(HierarchicLayerer owner) {
      this.owner = owner;
   }

   void setSourceEdges(Bundle sourceEdges) {
      this.sourceEdges = sourceEdges;
   }

   void setTargetEdges(Bundle targetEdges) {
      this.targetEdges = targetEdges;
   }

   /**
    * Returns the number of layers. For example, if counter gives 4 layers and both sets are
    * present, the other nodes end on 1 to 4, sources on 0 and targets on 5, and 6 is returned. A
    * node in both sets ends on the target layer, because that loop runs last.
    */
   public int assignLayers(LayoutGraph graph, IntMap layers, NodeList nodes) {
      boolean flagged = ChildRequest.guard != 0;
      RouteBuilder hider = new RouteBuilder(graph);
      boolean hasSources = false;
      boolean hasTargets = false;
      boolean included;

      // source and target nodes are hidden while the remaining graph is layered
      collect: {
         if (this.sourceEdges != null && this.sourceEdges.size() > 0) {
            // Slots are walked from firstSlot through getPrev. Only nodes the graph still contains
            // count, and each one is removed through hider before counter runs.
            for (Slot slot = this.sourceEdges.firstSlot(); slot != null; slot = slot.getPrev()) {
               Node node = (Node)slot.getValue();
               included = graph.containsNode(node);
               if (flagged) {
                  break collect;
               }

               if (included) {
                  layers.setInt(node, 0);
                  hider.removeNode(node);
                  hasSources = true;
               }
            }
         }

         if (this.targetEdges != null && this.targetEdges.size() > 0) {
            for (Slot slot = this.targetEdges.firstSlot(); slot != null; slot = slot.getPrev()) {
               Node node = (Node)slot.getValue();
               included = graph.containsNode(node);
               if (flagged) {
                  break collect;
               }

               if (included) {
                  hider.removeNode(node);
                  hasTargets = true;
               }
            }
         }

         included = hasSources;
      }

      // one extra layer each for the source and for the target nodes
      int extraLayers = (included ? 1 : 0) + (hasTargets ? 1 : 0);
      int componentCount;
      // A ComponentLayerer gets the whole graph in one pass. Otherwise countComponents fills
      // owner.trackIndex with a component number per node, which the loop below reads back.
      if (this.counter instanceof ComponentLayerer) {
         componentCount = 1;
         if (flagged) {
            componentCount = GraphUtil.countComponents(graph, this.owner.trackIndex);
         }
      } else {
         componentCount = GraphUtil.countComponents(graph, this.owner.trackIndex);
      }

      int trackCount;
      restore: {
         shift: {
            NodeIterator cursor;
            increment: {
               if (componentCount > 1) {
                  trackCount = 0;
                  RouteBuilder componentHider = new RouteBuilder(graph);

                  // Each pass removes, through componentHider, every node outside one component,
                  // runs counter on the rest, and calls reduceGraph before the next component. All
                  // components share layer numbers, so trackCount is the largest count any of them
                  // needed.
                  for (int component = componentCount - 1; component >= 0; --component) {
                     cursor = graph.newNodeCursor();
                     if (flagged) {
                        break increment;
                     }

                     while (cursor.hasNext()) {
                        Node node = cursor.getFirst();
                        if (this.owner.trackIndex.getInt(node) != component) {
                           componentHider.removeNode(node);
                        }

                        cursor.next();
                     }

                     trackCount = Math.max(trackCount, this.counter.assignLayers(graph, layers, nodes));
                     componentHider.reduceGraph();
                  }
               } else {
                  trackCount = this.counter.assignLayers(graph, layers, nodes);
               }

               if (!hasSources) {
                  break shift;
               }

               cursor = graph.newNodeCursor();
            }

            // make room for the source layer
            while (cursor.hasNext()) {
               Node node = cursor.getFirst();
               layers.setInt(node, layers.getInt(node) + 1);
               cursor.next();
               if (flagged) {
                  break restore;
               }
            }
         }

         // The source and target loops below check containsNode again before writing layer
         // indices.
         hider.reduceGraph();
      }

      boolean reset;
      resetSources: {
         if (hasSources) {
            // Sources are set to 0 again here, so they hold layer 0 whatever the shift or counter
            // wrote to them in between.
            for (Slot slot = this.sourceEdges.firstSlot(); slot != null; slot = slot.getPrev()) {
               Node node = (Node)slot.getValue();
               reset = graph.containsNode(node);
               if (flagged) {
                  break resetSources;
               }

               if (reset) {
                  layers.setInt(node, 0);
               }
            }
         }

         reset = hasTargets;
      }

      if (reset) {
         for (Slot slot = this.targetEdges.firstSlot(); slot != null; slot = slot.getPrev()) {
            Node node = (Node)slot.getValue();
            int isIncluded = graph.containsNode(node) ? 1 : 0;
            if (flagged) {
               return isIncluded;
            }

            if (isIncluded != 0) {
               // Targets take the last index, trackCount + extraLayers - 1: that is trackCount + 1
               // when sources exist and trackCount otherwise.
               layers.setInt(node, trackCount + extraLayers - 1);
            }
         }
      }

      return trackCount + extraLayers;
   }

   /**
    * Bound assignment, layout and all the distance and exclusion setters below are passed on
    * unchanged.
    */
   public Bundle[] assignBounds(LayoutGraph graph, IntMap layers, int count) {
      return this.assigner.assignBounds(graph, layers, count);
   }

   public void layout(LayoutGraph graph, Bundle[] layers, Attributes layerIds) {
      this.placer.layout(graph, layers, layerIds);
   }

   public void setExcludedNodes(IntMap map) {
      this.placer.setExcludedNodes(map);
   }

   public void setMinimumDistance(double value) {
      this.placer.setMinimumDistance(value);
   }

   public void setBorderDistance(double value) {
      this.placer.setBorderDistance(value);
   }

   public void setHorizontalDistance(double value) {
      this.placer.setHorizontalDistance(value);
   }

   public void setVerticalDistance(double value) {
      this.placer.setVerticalDistance(value);
   }
}
