/*
 * Judges and scores moving one node along a doubly linked slot list by a given number of places.
 * isRunFeasible walks the slots the node would pass and rejects the move if any neighbour pair
 * fails isOutOfOrder. scoreRun gathers the same passed nodes and, through scorePair, sums weighted
 * changes in edge-pair crossing tests between the node's old and target positions. All tests read
 * one positions array indexed by node index, where -1 marks a node without a position. Optional
 * per-edge forward and backward counts break ties in precedes.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.LayoutGraph;

class MoveGainEvaluator {
   /**
    * Optional; when non-null, canSwap(graph, second, first) returning true makes isOutOfOrder
    * report the pair as out of order.
    */
   private final RoutingStrategy constraint;
   /**
    * Per-edge counts indexed by Arc.getIndex(); either array may be null, and hasCount then treats
    * every edge as having no count in that direction.
    */
   private final int[] forwardCounts;
   private final int[] backwardCounts;
   /**
    * Per-edge factors indexed by edge index; pairWeight multiplies two of them.
    */
   private final double[] weights;
   private final NodeEdgeInfoProvider infoProvider;
   /**
    * Node positions indexed by Node.getIndex(); a -1 entry makes scorePair test that edge through
    * an EdgeSpan instead of comparing positions directly.
    */
   private final int[] positions;
   private final LayoutGraph graph;
   /**
    * Left null by the constructor; while it stays null, isOutOfOrder never reaches the
    * x-coordinate test.
    */
   Attributes markers;

   MoveGainEvaluator(LayoutGraph graph, int[] positions, NodeEdgeInfoProvider infoProvider, RoutingStrategy constraint, int[] forwardCounts, int[] backwardCounts, double[] weights) {
      this.positions = positions;
      this.infoProvider = infoProvider;
      this.graph = graph;
      this.constraint = constraint;
      this.forwardCounts = forwardCounts;
      this.backwardCounts = backwardCounts;
      this.weights = weights;
   }

   /**
    * Rules are tried in fixed order and the first that applies decides: different sides, kind 13
    * for first or kind 12 for second, a higher layer for first, or the constraint allowing the
    * swap all give true. Otherwise the x coordinates decide, but only when markers is set and
    * neither node is marked; else false. Both nodes need PortInfo from infoProvider, and the layer
    * test is skipped when either layer is null.
    */
   boolean isOutOfOrder(Node first, Node second) {
      PortInfo firstInfo = this.infoProvider.getNodeInfo(first);
      PortInfo secondInfo = this.infoProvider.getNodeInfo(second);
      if (firstInfo.getSide() != secondInfo.getSide()) {
         return true;
      } else if (firstInfo.getKind() == 13 || secondInfo.getKind() == 12) {
         return true;
      } else {
         Layer firstLayer = firstInfo.getLayer();
         Layer secondLayer = secondInfo.getLayer();
         if (firstLayer != null && secondLayer != null && firstLayer.compareTo(secondLayer) > 0) {
            return true;
         } else if (this.constraint != null && this.constraint.canSwap(this.graph, second, first)) {
            return true;
         } else if (!this.bothUnmarked(first, second)) {
            return false;
         } else {
            return this.graph.getNodeX(first) > this.graph.getNodeX(second);
         }
      }
   }

   /**
    * False when markers is null, so a missing marker attribute blocks the x fallback rather than
    * enabling it.
    */
   private boolean bothUnmarked(Node first, Node second) {
      if (this.markers == null) {
         return false;
      } else {
         return !this.markers.getBool(first) && !this.markers.getBool(second);
      }
   }

   /**
    * Offset 0 returns true at once. Otherwise a negative offset walks getNext and a positive one
    * getPrev, testing |offset| neighbours. It fails if the list ends first or a pair is out of
    * order, with the node as first argument when walking by getNext and second otherwise. Example:
    * offset -2 tests (node, next) and (node, next.next).
    */
   boolean isRunFeasible(Slot start, int offset) {
      boolean flag = Config2.X;
      if (offset == 0) {
         return true;
      } else {
         boolean negative = offset < 0;
         Node node = (Node)start.getValue();
         Slot current = start;
         int step = 0;

         while(step < Math.abs(offset)) {
            if (flag) {
               return negative;
            }

            current = negative ? current.getNext() : current.getPrev();
            if (current == null) {
               return false;
            }

            Node other = (Node)current.getValue();
            if (this.isOutOfOrder(negative ? node : other, negative ? other : node)) {
               return false;
            }

            ++step;
            if (flag) {
               break;
            }
         }

         negative = true;
         return negative;
      }
   }

   /**
    * A null array or a count of zero or below counts as absent.
    */
   private boolean hasCount(Arc edge, boolean forward) {
      return forward ? this.forwardCounts != null && this.forwardCounts[edge.getIndex()] > 0 : this.backwardCounts != null && this.backwardCounts[edge.getIndex()] > 0;
   }

   /**
    * Reads without null checks, so callers check hasCount first, as precedes does.
    */
   private int getCount(Arc edge, boolean forward) {
      return forward ? this.forwardCounts[edge.getIndex()] : this.backwardCounts[edge.getIndex()];
   }

   /**
    * Returns 0 for offset 0 or when the node has no edges in the chosen direction. Otherwise it
    * collects up to |offset| passed nodes, fewer if the list ends, then reuses steps as the node's
    * current position. It sums scorePair for each passed node that has edges in that direction.
    */
   double scoreRun(Slot start, int offset, boolean outgoing) {
      boolean flag = Config2.X;
      if (offset == 0) {
         return 0.0D;
      } else {
         Node node = (Node)start.getValue();
         ArcIterator edges = this.selectEdges(node, outgoing);
         if (edges == null) {
            return 0.0D;
         } else {
            Bundle passed = new Bundle();
            Slot current = start;
            // counts the passed slots first, then holds the node's current position
            int steps = 0;

            int target;
            int direction;
            while(true) {
               if (steps < Math.abs(offset)) {
                  direction = offset;
                  if (flag) {
                     break;
                  }

                  current = direction < 0 ? current.getNext() : current.getPrev();
                  if (current != null) {
                     passed.add(current.getValue());
                     ++steps;
                     if (!flag) {
                        continue;
                     }
                  }
               }

               steps = this.positions[node.getIndex()];
               direction = offset;
               break;
            }

            // The target lies one beyond the run: position 5 with offset 2 gives 8, and with
            // offset -2 gives 2.
            if (direction > 0) {
               target = steps + offset + 1;
               if (flag) {
                  target = steps + offset - 1;
               }
            } else {
               target = steps + offset - 1;
            }

            double gain = 0.0D;
            NodeIterator cursor = passed.newCursor();

            while(cursor.hasCurrent()) {
               ArcIterator otherEdges = this.selectEdges(cursor.getFirst(), outgoing);
               if (otherEdges != null) {
                  gain += this.scorePair(node, steps, target, edges, otherEdges, outgoing);
               }

               cursor.next();
               if (flag) {
                  break;
               }
            }

            return gain;
         }
      }
   }

   // Sums the signed weights of edge pairs whose relative order changes when the node
   // moves from oldPosition to newPosition.
   private double scorePair(Node node, int oldPosition, int newPosition, ArcIterator edges, ArcIterator otherEdges, boolean outgoing) {
      boolean flag = Config2.X;
      double gain = 0.0D;
      // Rewinding is needed because scoreRun passes the same edges iterator for every passed node.
      edges.rewind();

      edgeLoop:
      while(edges.hasCurrent()) {
         Arc edge = edges.getNode();
         int[] positionArray = this.positions;
         // This is the far end of the current edge of node; -1 there marks the edge as unplaced.
         int index = edge.opposite(node).getIndex();

         while(true) {
            int oppositePosition = positionArray[index];
            boolean unplaced = oppositePosition == -1;
            // Rewound for each edge of node, since the inner loop consumes it.
            otherEdges.rewind();

            while(true) {
               if (otherEdges.hasCurrent()) {
                  Arc otherEdge = otherEdges.getNode();
                  positionArray = this.positions;
                  index = outgoing ? 1 : 0;
                  if (flag) {
                     break;
                  }

                  // For outgoing edges otherPosition reads the other edge's target and
                  // otherEndPosition its source; for incoming edges the roles swap. Only
                  // otherEndPosition decides whether the other edge counts as unplaced.
                  int otherPosition = positionArray[index != 0 ? otherEdge.getTarget().getIndex() : otherEdge.getSource().getIndex()];
                  int otherEndPosition = this.positions[outgoing ? otherEdge.getSource().getIndex() : otherEdge.getTarget().getIndex()];
                  boolean otherUnplaced = otherEndPosition == -1;

                  pair: {
                     boolean before;
                     boolean after;
                     compute: {
                        // When both far ends have positions, crossesOrder compares the pair at
                        // node's old and then its new position.
                        if (!unplaced && !otherUnplaced) {
                           before = this.crossesOrder(edge, oldPosition, oppositePosition, otherEdge, otherPosition, otherEndPosition, outgoing);
                           after = this.crossesOrder(edge, newPosition, oppositePosition, otherEdge, otherPosition, otherEndPosition, outgoing);
                           if (!flag) {
                              break compute;
                           }
                        }

                        if (unplaced && otherUnplaced) {
                           EdgeSpan span = new EdgeSpan(this, edge, outgoing);
                           EdgeSpan otherSpan = new EdgeSpan(this, otherEdge, outgoing);
                           // Overlapping spans skip the pair entirely, adding nothing to gain.
                           if (span.overlapsWith(otherSpan)) {
                              break pair;
                           }

                           before = this.overlapBlocked(span, otherSpan, outgoing);
                           span.adjust(node, oldPosition, newPosition);
                           otherSpan.adjust(node, oldPosition, newPosition);
                           after = this.overlapBlocked(span, otherSpan, outgoing);
                           if (!flag) {
                              break compute;
                           }
                        }

                        // When only node's edge lacks a position, its span is tested against the
                        // other edge at otherPosition.
                        if (unplaced) {
                           EdgeSpan span = new EdgeSpan(this, edge, outgoing);
                           before = this.isBlockedAt(span, otherEdge, otherPosition, outgoing);
                           span.adjust(node, oldPosition, newPosition);
                           after = this.isBlockedAt(span, otherEdge, otherPosition, outgoing);
                           if (!flag) {
                              break compute;
                           }
                        }

                        // When only the other edge lacks a position, node's edge is tested against
                        // the other span at the old and then the new position.
                        EdgeSpan otherSpan = new EdgeSpan(this, otherEdge, outgoing);
                        before = this.isBlockedAt(otherSpan, edge, oldPosition, outgoing);
                        otherSpan.adjust(node, oldPosition, newPosition);
                        after = this.isBlockedAt(otherSpan, edge, newPosition, outgoing);
                     }

                     // Only a change counts: a pair blocked after the move but not before adds the
                     // weight, and the reverse subtracts it. With weights 2 and 3, a removed
                     // crossing gives -6.
                     if (before != after) {
                        double weight = this.pairWeight(edge, otherEdge);
                        gain += after ? weight : -weight;
                     }
                  }

                  otherEdges.next();
                  if (!flag) {
                     continue;
                  }
               }

               edges.next();
               if (flag) {
                  return gain;
               }

               continue edgeLoop;
            }
         }
      }

      return gain;
   }

   /**
    * Returns null when the node has no edges on the requested side, which callers treat as
    * contributing nothing. Outgoing uses newEdgeCursor and incoming uses newReverseCursor.
    */
   private ArcIterator selectEdges(Node node, boolean outgoing) {
      return (outgoing || node.getInDegree() != 0) && (!outgoing || node.getOutDegree() != 0) ? (outgoing ? node.newEdgeCursor() : node.newReverseCursor()) : null;
   }

   /**
    * Product of both edge weights; for example, 0.5 and 4 give 2.0.
    */
   private double pairWeight(Arc edge, Arc other) {
      return this.weights[edge.getIndex()] * this.weights[other.getIndex()];
   }

   /**
    * True when the two edges are ordered one way at node's side and the other way at the far ends,
    * for example positions 1 and 3 with far ends 4 and 2. A tie at the far ends defers to
    * precedes, and equal near positions give false.
    */
   private boolean crossesOrder(Arc edge, int position, int oppositePosition, Arc other, int otherPosition, int otherOppositePosition, boolean outgoing) {
      if (position < otherPosition) {
         if (oppositePosition > otherOppositePosition) {
            return true;
         }

         if (oppositePosition == otherOppositePosition) {
            return !this.precedes(edge, other, outgoing);
         }
      } else if (position > otherPosition) {
         if (oppositePosition < otherOppositePosition) {
            return true;
         }

         if (oppositePosition == otherOppositePosition) {
            return !this.precedes(other, edge, outgoing);
         }
      }

      return false;
   }

   /**
    * True when position lies strictly inside the span's min..max; outside the range it is false.
    * At an endpoint, precedes in the opposite direction against that endpoint's arc decides.
    * Example: span 2..5 gives true at 3 and false at 6.
    */
   private boolean isBlockedAt(EdgeSpan span, Arc edge, int position, boolean outgoing) {
      int min = span.getMin();
      int max = span.getMax();
      if (position >= min && position <= max) {
         if (position == min) {
            return !this.precedes(edge, span.getMinArc(), !outgoing);
         } else {
            return position == max ? !this.precedes(span.getMaxArc(), edge, !outgoing) : true;
         }
      } else {
         return false;
      }
   }

   /**
    * Disjoint or strictly nested ranges give false, and a partial overlap such as 1..4 with 3..6
    * gives true. Ranges sharing a min, a max, both, or one touching endpoint settle the tie
    * through precedes on the endpoint arcs.
    */
   private boolean overlapBlocked(EdgeSpan span, EdgeSpan other, boolean outgoing) {
      int spanMin = span.getMin();
      int otherMin = other.getMin();
      int spanMax = span.getMax();
      int otherMax = other.getMax();
      if (spanMin <= otherMax && spanMax >= otherMin) {
         if (spanMin < otherMin && spanMax > otherMax || otherMin < spanMin && otherMax > spanMax) {
            return false;
         } else if (spanMin == otherMin && spanMax == otherMax) {
            return this.precedes(span.getMinArc(), other.getMinArc(), !outgoing) ? !this.precedes(other.getMaxArc(), span.getMaxArc(), !outgoing) : !this.precedes(span.getMaxArc(), other.getMaxArc(), !outgoing);
         } else if (spanMin == otherMin) {
            Arc spanArc = span.getMinArc();
            Arc otherArc = other.getMinArc();
            return otherMax < spanMax ? !this.precedes(spanArc, otherArc, !outgoing) : !this.precedes(otherArc, spanArc, !outgoing);
         } else if (spanMax == otherMax) {
            Arc spanArc = span.getMaxArc();
            Arc otherArc = other.getMaxArc();
            return otherMin < spanMin ? !this.precedes(spanArc, otherArc, !outgoing) : !this.precedes(otherArc, spanArc, !outgoing);
         } else {
            return spanMin == otherMax ? !this.precedes(other.getMaxArc(), span.getMinArc(), !outgoing) : (spanMax == otherMin ? !this.precedes(span.getMaxArc(), other.getMinArc(), !outgoing) : true);
         }
      } else {
         return false;
      }
   }

   /**
    * Counts are compared only when both edges have a positive count in that direction. Otherwise
    * it returns true, so the tie checks that call it through negation report no conflict.
    */
   private boolean precedes(Arc first, Arc second, boolean forward) {
      if (this.hasCount(first, forward) && this.hasCount(second, forward)) {
         return this.getCount(first, forward) < this.getCount(second, forward);
      } else {
         return true;
      }
   }

   /**
    * Prefers the source-side neighbour arc and falls back to the target side when that is null.
    * previous selects the prev links; otherwise the next links are used.
    */
   private static Arc pickEndpoint(Arc edge, boolean previous) {
      if (previous) {
         return edge.getPrevSource() != null ? edge.getPrevSource() : edge.getPrevTarget();
      } else {
         return edge.getNextSource() != null ? edge.getNextSource() : edge.getNextTarget();
      }
   }

   /**
    * Gives package-level access to pickEndpoint.
    */
   static Arc endpointOf(Arc edge, boolean previous) {
      return pickEndpoint(edge, previous);
   }

   /**
    * Returns the live positions array, not a copy, so writes through it change what this evaluator
    * reads.
    */
   static int[] getPositions(MoveGainEvaluator evaluator) {
      return evaluator.positions;
   }
}
