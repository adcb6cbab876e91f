/*
 * Enforces lane constraints for the force layout on each axis whose chain ForcePassContext reports
 * as invalid, then keeps free nodes inside their lanes. For an axis, placeAll builds an integer
 * constraint graph over the fixed nodes and the lane boundaries, with arcs carrying minimum
 * lengths. It breaks cycles through markConflicts and splits arcs that are not between two pinned
 * handles into pin constraints. It then solves the graph with NetworkSimplex and writes the
 * shifted offsets back to unpinned elements. With no fixed nodes, or a graph that stays cyclic,
 * placeLanes instead spaces the lanes one after another. clampNodes runs last, after both axes.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.partition.Topological;
import app.partition.NetworkSimplex;
import app.partition.GraphUtil;
import app.partition.NodeSelector;
import app.layout2.LayoutGraph;
import java.util.HashMap;

final class ConstraintApplier implements Constraint {
   /**
    * Supplies the lane arrays and the radii that set spacing; it is shared with the other force
    * classes built on the same context.
    */
   private final ForcePassContext owner;

   ConstraintApplier(ForcePassContext owner) {
      this.owner = owner;
   }

   /**
    * Does nothing on an acyclic graph. Otherwise it repeatedly takes candidates from
    * NodeSelector.select. For each arc running from a marked source to an unmarked target, it
    * records the source and collects that arc plus the source's edges whose own source is
    * unmarked, deleting each from the RouteBuilder. It then re-selects, and the loop ends only
    * when select returns an empty list.
    */
   private void markConflicts(Graph graph, Attributes marked) {
      if (Topological.isAcyclic(graph, new int[graph.nodeCount()])) {
         return;
      }

      IntMap arcsBySource = IntMaps.newMap();
      Bundle sources = new Bundle();
      RouteBuilder builder = new RouteBuilder(graph);

      restart:
      while (true) {
         NodeList candidates;
         boolean flag = (candidates = NodeSelector.select(graph, true)).isEmpty();

         scan:
         while (!flag) {
            ArcIterator arcs = candidates.newCursor();

            nextArc:
            while (true) {
               flag = arcs.hasNext();

               inner:
               while (flag) {
                  Arc arc = arcs.current();
                  Node source = arc.getSource();
                  flag = marked.getBool(source);
                  if (ForceLayoutSettings.trace != 0) {
                     continue scan;
                  }

                  if (flag && !marked.getBool(arc.getTarget())) {
                     sources.add(source);
                     NodeList collected = new NodeList();
                     arcsBySource.put(source, collected);
                     collected.add(arc);
                     builder.deleteEdge(arc);
                     ArcIterator edges = source.newEdgeCursor();

                     do {
                        if (!edges.hasNext()) {
                           continue restart;
                        }

                        Arc edge = edges.current();
                        flag = marked.getBool(edge.getSource());
                        if (ForceLayoutSettings.trace != 0) {
                           continue inner;
                        }

                        if (ForceLayoutSettings.trace != 0) {
                           continue scan;
                        }

                        if (!flag) {
                           collected.add(edge);
                           builder.deleteEdge(edge);
                        }

                        edges.next();
                     } while (ForceLayoutSettings.trace == 0);
                  }

                  arcs.next();
                  if (ForceLayoutSettings.trace != 0) {
                     break nextArc;
                  }

                  continue nextArc;
               }

               continue restart;
            }

            break;
         }

         NodeIterator sourceCursor = sources.newCursor();

         // A source's collected arcs are removed from the graph only while it is still cyclic.
         // Once earlier removals make it acyclic, the remaining groups are only reduced in the
         // builder.
         while (sourceCursor.hasNext()) {
            NodeList collected = (NodeList)arcsBySource.get(sourceCursor.current());
            builder.reduceEdgeList(collected);

            removal: {
               if (!Topological.isAcyclic(graph, new int[graph.nodeCount()])) {
                  ArcIterator arcs = collected.newCursor();

                  do {
                     if (!arcs.hasNext()) {
                        break;
                     }

                     graph.removeArc(arcs.current());
                     arcs.next();
                     if (ForceLayoutSettings.trace != 0) {
                        break removal;
                     }
                  } while (ForceLayoutSettings.trace == 0);
               }

               sourceCursor.next();
            }

            if (ForceLayoutSettings.trace != 0) {
               break;
            }
         }

         return;
      }
   }

   /**
    * Lays lanes out back to back from start, each advanced by edgeRadiusOf on both axes. For
    * example, start 0 with radii 40 and 60 gives positions 0, 40 and 100. The position is written
    * into the x or y slot of the lane's layout node, with the other slot set to 0.
    */
   private void placeLanes(LayoutGraph layout, boolean vertical, double start) {
      int index = 0;
      double position = start;
      BoundedGroup[] groups = vertical
         ? ForcePassContext.getYNodes(this.owner)
         : ForcePassContext.getXNodes(this.owner);

      while (index < groups.length) {
         BoundedGroup group = groups[index];
         group.setPosition(position);
         if (vertical) {
            layout.setNodeSizeXY(group.getAxis().getKey(), 0.0D, position);
            if (ForceLayoutSettings.trace != 0) {
               layout.setNodeSizeXY(group.getAxis().getKey(), position, 0.0D);
            }
         } else {
            layout.setNodeSizeXY(group.getAxis().getKey(), position, 0.0D);
         }

         position += ForcePassContext.edgeRadiusOf(this.owner, index);
         ++index;
         if (ForceLayoutSettings.trace != 0) {
            break;
         }
      }
   }

   private void placeAll(LayoutGraph layout, EdgeList fixedNodes, boolean vertical) {
      // Without fixed nodes there is nothing to anchor against, so lanes simply start at 0.
      if (fixedNodes.isEmpty()) {
         this.placeLanes(layout, vertical, 0.0D);
         if (ForceLayoutSettings.trace == 0) {
            return;
         }
      }

      Graph graph = new Graph();
      CapacityMap lengths = IntMaps.newMapView();
      IntMap handles = IntMaps.newMap();
      HashMap nodeByElement = new HashMap();
      // After sorting with the ConstructorTag comparator, consecutive fixed nodes are chained by
      // arcs whose length is the ceiling of their coordinate difference. For example, y 10.2 then
      // 25 gives length 15.
      fixedNodes.sort(new ConstructorTag(this, vertical));
      LayoutNodeView previous = null;
      Node previousNode = null;
      PathIterator fixedCursor = fixedNodes.cursor();

      while (true) {
         if (fixedCursor.hasNext()) {
            LayoutNode fixed = (LayoutNode)fixedCursor.current();
            Node node = graph.createNode();
            // Fixed nodes get handles built with 0 and lane boundaries get handles built with 1.
            // Both kinds are recorded in nodeByElement so that member arcs can find them.
            handles.put(node, new Handle(this, fixed, (byte)0));
            nodeByElement.put(fixed, node);
            if (ForceLayoutSettings.trace != 0) {
               break;
            }

            if (previousNode != null) {
               lengths.set(graph.addEdge(previousNode, node), vertical
                  ? (int)Math.ceil(fixed.getY() - previous.getY())
                  : (int)Math.ceil(fixed.getX() - previous.getX()));
            }

            previous = fixed;
            previousNode = node;
            fixedCursor.next();
            if (ForceLayoutSettings.trace == 0) {
               continue;
            }
         }

         int totalSpacing = 0;
         Node previousLane = null;
         BoundedGroup[] groups = vertical
            ? ForcePassContext.getYNodes(this.owner)
            : ForcePassContext.getXNodes(this.owner);
         int index = 0;

         nextGroup:
         while (true) {
            int current = index;

            groupLoop:
            while (current < groups.length) {
               BoundedGroup group = groups[index];
               Node laneNode = graph.createNode();
               handles.put(laneNode, new Handle(this, group.getAxis(), (byte)1));
               nodeByElement.put(group.getAxis(), laneNode);
               if (ForceLayoutSettings.trace != 0) {
                  return;
               }

               // Lanes are chained in order, each gap at least ceil(forceRadiusOf(previous lane)).
               // totalSpacing sums these gaps to scale the pinned cost below.
               if (index > 0) {
                  Arc gap = graph.addEdge(previousLane, laneNode);
                  int spacing = (int)Math.ceil(
                     ForcePassContext.forceRadiusOf(this.owner, index - 1, vertical)
                  );
                  lengths.set(gap, spacing);
                  totalSpacing += spacing;
               }

               // Only fixed members have a node in nodeByElement, so the isFixedNode check also
               // guards the lookup. A lower member must lie at least lowerOffset + radius before
               // its lane, and an upper member at least upperOffset + radius after it.
               PathIterator members = group.getLowerMembers().cursor();
               boolean flag = false;
               int phase;

               while (true) {
                  if (members.hasNext()) {
                     LayoutNodeView member = (LayoutNodeView)members.current();
                     flag = ForceSettingsPanel.isFixedNode(member);
                     if (ForceLayoutSettings.trace != 0) {
                        phase = 1;
                        break;
                     }

                     if (flag) {
                        lengths.set(graph.addEdge((Node)nodeByElement.get(member), laneNode),
                           (int)Math.ceil(group.getLowerOffset() + member.getRadius()));
                     }

                     members.next();
                     if (ForceLayoutSettings.trace == 0) {
                        continue;
                     }
                  }

                  members = group.getUpperMembers().cursor();
                  phase = 0;
                  break;
               }

               while (true) {
                  if (phase != 0) {
                     if (flag) {
                        LayoutNodeView member = (LayoutNodeView)members.current();
                        current = ForceSettingsPanel.isFixedNode(member) ? 1 : 0;
                        if (ForceLayoutSettings.trace != 0) {
                           break;
                        }

                        if (current != 0) {
                           lengths.set(graph.addEdge(laneNode, (Node)nodeByElement.get(member)),
                              (int)Math.ceil(group.getUpperOffset() + member.getRadius()));
                        }

                        members.next();
                        if (ForceLayoutSettings.trace == 0) {
                           phase = 0;
                           continue;
                        }
                     }

                     previousLane = laneNode;
                     index++;
                     if (ForceLayoutSettings.trace != 0) {
                        break groupLoop;
                     }

                     continue nextGroup;
                  }

                  flag = members.hasNext();
                  phase = 1;
               }
            }

            // If the graph is still cyclic after conflict marking, the constraints cannot be
            // solved, so lanes are packed from the last fixed node's top or left edge instead.
            this.markConflicts(graph, new PinnedHandleFilter(this, handles));
            if (!Topological.isAcyclic(graph, new int[graph.nodeCount()])) {
               LayoutNodeView last = (LayoutNodeView)fixedNodes.last();
               this.placeLanes(
                  layout, vertical, vertical ? last.getTop() : last.getLeft()
               );
               return;
            }

            CapacityMap costs = IntMaps.newMapView();
            // Arcs between two pinned handles keep their length at twice the total lane spacing as
            // cost. Every other arc is split through addPinConstraint and its own length and cost
            // are zeroed.
            int pinnedCost = 2 * totalSpacing;
            Arc[] arcs = graph.getArcArray();
            int arcIndex = 0;

            while (arcIndex < arcs.length) {
               Arc arc = arcs[arcIndex];
               Handle sourceHandle = (Handle)handles.get(arc.getSource());
               Handle targetHandle = (Handle)handles.get(arc.getTarget());
               if (ForceLayoutSettings.trace != 0) {
                  return;
               }

               if (sourceHandle.isPinned() && targetHandle.isPinned()) {
                  costs.set(arc, pinnedCost);
                  if (ForceLayoutSettings.trace != 0) {
                     this.addPinConstraint(graph, arc, lengths, costs);
                     lengths.set(arc, 0);
                     costs.set(arc, 0);
                  }
               } else {
                  this.addPinConstraint(graph, arc, lengths, costs);
                  lengths.set(arc, 0);
                  costs.set(arc, 0);
               }

               ++arcIndex;
               if (ForceLayoutSettings.trace != 0) {
                  break;
               }
            }

            IntMap offsets = IntMaps.newMap();
            // Fills offsets with an integer coordinate per graph node that respects the arc
            // lengths while weighing the arc costs.
            new NetworkSimplex().solve(graph, offsets, costs, lengths);
            Handle reference = (Handle)handles.get(previousNode);
            // Offsets are relative, so they are shifted to keep the last fixed node in place. For
            // example, a last fixed y of 250 with offset 100 gives shift 150, and a lane at offset
            // 40 moves to 190.
            double shift = (vertical
                     ? reference.node().getY()
                     : reference.node().getX())
               - offsets.getInt(previousNode);
            NodeIterator nodes = graph.nodes();

            do {
               if (!nodes.hasNext()) {
                  break;
               }

               Node graphNode = nodes.node();
               Handle handle = (Handle)handles.get(nodes.current());
               // Joint nodes created by addPinConstraint have no handle, and pinned handles are
               // left where they are.
               if (handle != null && !handle.isPinned()) {
                  int offset = offsets.getInt(graphNode);
                  if (vertical) {
                     handle.node().moveY(offset + shift);
                     if (ForceLayoutSettings.trace != 0) {
                        handle.node().moveX(offset + shift);
                     }
                  } else {
                     handle.node().moveX(offset + shift);
                  }
               }

               nodes.next();
            } while (ForceLayoutSettings.trace == 0);

            return;
         }
      }
   }

   // Replaces the arc's length by two arcs that meet in a new node.
   private void addPinConstraint(
      Graph graph, Arc arc, CapacityMap lengths, CapacityMap costs
   ) {
      // The source arc takes the original length at cost 0 and the target arc takes length 0 at
      // cost 1. The caller zeroes the original arc afterwards, so only the split pair carries the
      // constraint.
      Node joint = graph.createNode();
      Arc fromSource = graph.addEdge(arc.getSource(), joint);
      lengths.set(fromSource, lengths.getInt(arc));
      costs.set(fromSource, 0);
      Arc fromTarget = graph.addEdge(arc.getTarget(), joint);
      lengths.set(fromTarget, 0);
      costs.set(fromTarget, 1);
   }

   @Override
   public void apply(LayoutContext context, GraphModel model) {
      // Runs only once the owner has a graph. Each axis is recomputed only when its chain is
      // invalid, and clamping always follows.
      if (ForcePassContext.getGraph(this.owner) != null) {
         LayoutGraph layout = context.getLayout().getGraph();
         EdgeList fixedNodes = this.collectFixed(model);
         if (!ForcePassContext.isXChainValidOf(this.owner)) {
            this.placeAll(layout, fixedNodes, false);
         }

         if (!ForcePassContext.isYChainValidOf(this.owner)) {
            this.placeAll(layout, fixedNodes, true);
         }

         this.clampNodes(model);
      }
   }

   /**
    * Collects, in graph node order, every model node whose mass marks it as fixed.
    */
   private EdgeList collectFixed(GraphModel model) {
      EdgeList fixedNodes = new EdgeList();
      NodeIterator nodes = model.getGraph().nodes();

      while (nodes.hasNext()) {
         LayoutNode node = model.getNode(nodes.current());
         if (ForceSettingsPanel.isFixedNode(node)) {
            fixedNodes.add(node);
         }

         nodes.next();
         if (ForceLayoutSettings.trace != 0) {
            break;
         }
      }

      return fixedNodes;
   }

   /**
    * Leaves active, anchored and fixed nodes alone. Each other node is pushed inside the box
    * between its left and right lane bounds, then its top and bottom bounds, correcting one side
    * per axis. The move is capped at the box center, so a node wider than its box is centered. For
    * example, bounds 0 and 40 with radius 30 give min(20, 30) = 20.
    */
   public void clampNodes(GraphModel model) {
      NodeIterator nodes = model.getGraph().nodes();

      while (nodes.hasNext()) {
         LayoutNode node = model.getNode(nodes.current());
         if (node.isActive()
            || ForceSettingsPanel.isAnchoredNode(node)
            || ForceSettingsPanel.isFixedNode(node)) {
            nodes.next();
            if (ForceLayoutSettings.trace == 0) {
               continue;
            }

            break;
         }

         SideBounds groups = this.owner.boundsOf(node);
         double left = groups.getLeft().getPosition()
            + groups.getLeft().getUpperOffset();
         double right = groups.getRight().getPosition()
            - groups.getRight().getLowerOffset();
         double centerX = (right + left) / 2.0;
         if (left > node.getX() - node.getRadius()) {
            node.moveX(Math.min(centerX, left + node.getRadius()));
            if (ForceLayoutSettings.trace != 0) {
               if (right < node.getX() + node.getRadius()) {
                  node.moveX(Math.max(centerX, right - node.getRadius()));
               }
            }
         } else if (right < node.getX() + node.getRadius()) {
            node.moveX(Math.max(centerX, right - node.getRadius()));
         }

         double top = groups.getTop().getPosition()
            + groups.getTop().getUpperOffset();
         double bottom = groups.getBottom().getPosition()
            - groups.getBottom().getLowerOffset();
         double centerY = (bottom + top) / 2.0;
         if (top > node.getY() - node.getRadius()) {
            node.moveY(Math.min(centerY, top + node.getRadius()));
            if (ForceLayoutSettings.trace != 0) {
               if (bottom < node.getY() + node.getRadius()) {
                  node.moveY(Math.max(centerY, bottom - node.getRadius()));
               }
            }
         } else if (bottom < node.getY() + node.getRadius()) {
            node.moveY(Math.max(centerY, bottom - node.getRadius()));
         }

         nodes.next();
         if (ForceLayoutSettings.trace != 0) {
            break;
         }
      }
   }
}
