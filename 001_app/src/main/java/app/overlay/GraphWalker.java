/*
 * Runs a breadth-first expansion over a GraphContext from a set of start nodes and reports each
 * arc it crosses to an EdgeOperations callback. Each level looks at the arcs of every frontier
 * node and of its ancestors. It follows them forward, backward or both, depending on the direction
 * byte, and collects newly reached end nodes into the next frontier. A shared seen set stops any
 * node from being expanded twice. An optional set of roots lets nodes nested under a start node
 * count as reached. The callback can stop the walk after any newly reached node or after any
 * level.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.group.GraphContext;

final class GraphWalker {
   /**
    * Mode values are bit flags tested with &: bit 1 runs the forward pass, bit 2 runs the backward
    * pass, and 3 runs both passes for each node.
    */
   private static final int DIRECTION_FORWARD = 1;
   private static final int DIRECTION_BACKWARD = 2;
   private static final int DIRECTION_BOTH = 3;
   private final GraphContext graph;
   private final int maxDepth;
   /**
    * When true, the start nodes seed the root set used by hasVisitedAncestor; when false that set
    * stays empty and nesting never counts as reached.
    */
   private final boolean trackVisited;
   private final int mode;

   GraphWalker(GraphContext graph, byte direction, int maxDepth, boolean trackVisited) {
      super();
      this.graph = graph;
      this.maxDepth = maxDepth;
      this.trackVisited = trackVisited;
      this.mode = modeFor(direction);
   }

   /**
    * Maps 1 to forward only and 2 to backward only; any other byte, such as 0 or 3, means both
    * directions.
    */
   private static int modeFor(byte direction) {
      switch(direction) {
      case 1:
         return 1;
      case 2:
         return 2;
      default:
         return 3;
      }
   }

   // Expands level by level from the start nodes; a maxDepth below 1 means no limit.
   void walk(Collection startNodes, EdgeOperations operations) {
      boolean debug = ConnectionEnd.debug;
      Set expandedRoots = new HashSet();
      Set seen = new HashSet();
      ArrayList frontier = new ArrayList();
      // Seeds the walk: each distinct start node is passed once to removeNode and put on the
      // frontier, and a repeated start node is skipped because seen.add returns false. The level
      // counter then starts at 0.
      Iterator it = startNodes.iterator();
      int added;

      while(true) {
         if(it.hasNext()) {
            Node start = (Node)it.next();
            added = seen.add(start) ? 1 : 0;
            if(debug) {
               break;
            }

            if(added == 0) {
               continue;
            }

            operations.removeNode(start);
            frontier.add(start);
            if(!this.trackVisited) {
               continue;
            }

            expandedRoots.add(start);
            if(!debug) {
               continue;
            }
         }

         added = 0;
         break;
      }

      int depth = added;

      // With maxDepth 2, levels 1 and 2 run and the loop stops; with maxDepth 0 it runs until a
      // level reaches no new node, which must happen because seen only grows.
      while(!frontier.isEmpty() && (this.maxDepth < 1 || depth < this.maxDepth)) {
         ++depth;
         // The callback gets the new level number before any insertBend for that level.
         operations.setRoutingMode(depth);
         ArrayList nextFrontier = new ArrayList();
         Iterator frontierIt = frontier.iterator();

         levelLoop:
         while(true) {
            boolean hasNext = frontierIt.hasNext();

            nodeLoop:
            while(hasNext) {
               Object current = frontierIt.next();

               nodeBody:
               while(true) {
                  Node node = (Node)current;
                  int flag;

                  forward: {
                     if((this.mode & 1) == 1) {
                        Node owner = node;
                        // Visits the node and then each ancestor through parentOf, so arcs
                        // attached to enclosing nodes are also considered; undirected arcs count
                        // only on the node itself (node == owner).
                        while(owner != null) {
                           current = owner.newEdgeCursor();
                           if(debug) {
                              continue nodeBody;
                           }

                           ArcIterator cursor = (ArcIterator)current;
                           while(cursor.hasNext()) {
                              Arc arc = cursor.getNode();
                              flag = this.graph.isDirected(arc) ? 1 : 0;
                              if(debug) {
                                 break forward;
                              }

                              forwardArc: {
                                 // Follows a directed arc only when its head is the node itself or
                                 // lies under a root, and then moves to its tail. For example, an
                                 // arc from s's cursor with head s and tail t gives insertBend(s,
                                 // arc, t, 1) on level 1.
                                 if(flag != 0) {
                                    Node head = this.graph.headOf(arc);
                                    if(head != node && !this.hasVisitedAncestor(expandedRoots, head)) {
                                       break forwardArc;
                                    }

                                    Node tail = this.graph.tailOf(arc);
                                    // insertBend is reported for every matching arc, even when the
                                    // tail was reached before; only a first discovery goes on to
                                    // canInsertBend and the next frontier. A tail under a root is
                                    // marked seen but not expanded.
                                    operations.insertBend(node, arc, tail, depth);
                                    if(!seen.add(tail) || this.hasVisitedAncestor(expandedRoots, tail)) {
                                       break forwardArc;
                                    }

                                    // A false result ends the whole walk at once; the partly built
                                    // next frontier is dropped and supportsMode is not called for
                                    // this level.
                                    if(!operations.canInsertBend(node, arc, tail, depth)) {
                                       return;
                                    }

                                    nextFrontier.add(tail);
                                    if(!debug) {
                                       break forwardArc;
                                    }
                                 }

                                 if(node == owner) {
                                    Node source = arc.getSource();
                                    operations.insertBend(node, arc, source, depth);
                                    if(seen.add(source)) {
                                       if(!operations.canInsertBend(node, arc, source, depth)) {
                                          return;
                                       }

                                       nextFrontier.add(source);
                                    }
                                 }
                              }

                              cursor.next();
                              if(debug) {
                                 break;
                              }
                           }

                           owner = this.graph.parentOf(owner);
                           if(debug) {
                              break;
                           }
                        }
                     }

                     // flag now holds the backward bit, and the backward pass below runs only when
                     // it equals 2.
                     flag = this.mode & 2;
                  }

                  if(flag != 2) {
                     continue levelLoop;
                  }

                  // Mirrors the forward pass with the reverse cursor: a directed arc whose tail is
                  // the node, or under a root, leads to its head, and an undirected arc on the
                  // node itself leads to arc.getTarget().
                  Node owner = node;
                  while(owner != null) {
                     current = owner.newReverseCursor();
                     if(debug) {
                        continue nodeBody;
                     }

                     ArcIterator cursor = (ArcIterator)current;
                     while(cursor.hasNext()) {
                        Arc arc = cursor.getNode();
                        hasNext = this.graph.isDirected(arc);
                        if(debug) {
                           continue nodeLoop;
                        }

                        backwardArc: {
                           if(hasNext) {
                              Node tail = this.graph.tailOf(arc);
                              if(tail != node && !this.hasVisitedAncestor(expandedRoots, tail)) {
                                 break backwardArc;
                              }

                              Node head = this.graph.headOf(arc);
                              operations.insertBend(node, arc, head, depth);
                              if(!seen.add(head) || this.hasVisitedAncestor(expandedRoots, head)) {
                                 break backwardArc;
                              }

                              if(!operations.canInsertBend(node, arc, head, depth)) {
                                 return;
                              }

                              nextFrontier.add(head);
                              if(!debug) {
                                 break backwardArc;
                              }
                           }

                           if(node == owner) {
                              Node target = arc.getTarget();
                              operations.insertBend(node, arc, target, depth);
                              if(seen.add(target)) {
                                 if(!operations.canInsertBend(node, arc, target, depth)) {
                                    return;
                                 }

                                 nextFrontier.add(target);
                              }
                           }
                        }

                        cursor.next();
                        if(debug) {
                           break;
                        }
                     }

                     owner = this.graph.parentOf(owner);
                     if(debug) {
                        break nodeBody;
                     }
                  }

                  continue levelLoop;
               }

               break;
            }

            // Reached once every node of the level is done; a false supportsMode for this depth
            // stops the walk after this level.
            frontier = nextFrontier;
            if(!operations.supportsMode(depth)) {
               return;
            }

            break;
         }
      }

   }

   // Whether an ancestor of the node is in the set; ancestors passed on the way are then added to it.
   private boolean hasVisitedAncestor(Set roots, Node node) {
      boolean debug = ConnectionEnd.debug;
      // An empty set gives false without walking parents, which is always the case when
      // trackVisited is false.
      if(roots.isEmpty()) {
         return false;
      } else {
         ArrayList path = new ArrayList();

         Node ancestor;
         // Starts at the parent, so the node itself is never tested. Example: node n has parent a
         // and grandparent b, and b is in the set; a is added, true is returned, and a later check
         // under a stops at a.
         for(ancestor = this.graph.parentOf(node); ancestor != null; ancestor = this.graph.parentOf(ancestor)) {
            boolean found = roots.contains(ancestor);
            if(debug) {
               return found;
            }

            if(found) {
               roots.addAll(path);
               return true;
            }

            path.add(ancestor);
            if(debug) {
               break;
            }
         }

         return false;
      }
   }
}
