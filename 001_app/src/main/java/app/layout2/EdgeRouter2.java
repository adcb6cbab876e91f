/*
 * Runs a core layout and then moves edge end points to satisfy per-node item lists and per-edge
 * port data stored as graph attributes. doLayout runs the layouter held by the superclass, then
 * visits each node's edges sorted by where their routes cross the node border. For each edge end
 * it resolves a Router and records it in a ListUtil store; edges that share a group id at the same
 * node are then given one common router. If mirrored is set, a second pass runs instead: it
 * adjusts ports, reruns the core field's layouter on routed edges only, splices helper routes back
 * into their original edges and compacts the result. Otherwise the stored routers are written onto
 * the edge end points. The store is closed on the normal exits.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.PathCursor;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.layout2.chart.ChartLayouter;
import app.config.IntMaps;
import app.config.RouteBuilder;

public class EdgeRouter2 extends DelegatingLayouter {
   private static final double SQRT_TWO = Math.sqrt(2.0);
   private static final double EPSILON = 0.001;
   private static final double DEFAULT_LIMIT = 50.0;
   /**
    * Layouter returned by getCore and run only by routeEdgesAlongGrid; the layouter passed to the
    * constructor goes to the superclass instead.
    */
   private CoreLayouter core = new ChartLayouter();
   /**
    * Attribute key under which routeEdgesAlongGrid temporarily publishes the store's attributes
    * while the core layouter runs; the constructor sets it to CoreLayouter.SELECTED_EDGES_KEY.
    */
   private Object defaultKey;
   private boolean mirrored;

   public EdgeRouter2() {
      // Hands null to the superclass constructor; the core field still starts as a ChartLayouter.
      this(null);
   }

   public EdgeRouter2(CoreLayouter coreLayouter) {
      super(coreLayouter);
      this.defaultKey = CoreLayouter.SELECTED_EDGES_KEY;
      this.mirrored = false;
   }

   public boolean canLayout(LayoutGraph graph) {
      return this.canLayoutCore(graph);
   }

   public void doLayout(LayoutGraph graph) {
      int flag = LayoutGraph.flag;
      // without any port or group data only the core layouter runs
      if (graph.nodeCount() == 0
         || graph.getAttribute(ItemList.ITEM_LIST) == null
            && graph.getAttribute(Router.ROUTE_KEY) == null
            && graph.getAttribute(Router.ROUTE_GROUP_KEY) == null
            && graph.getAttribute(LayoutKeys.NODE_PORTS) == null
            && graph.getAttribute(LayoutKeys.EDGE_PORTS) == null
            && graph.getAttribute(LayoutKeys.SOURCE_PORTS) == null
            && graph.getAttribute(LayoutKeys.TARGET_PORTS) == null) {
         this.layoutCore(graph);
         if (flag == 0) {
            return;
         }
      }

      // Created before the core layout runs; it holds the source and target routers, anchors and
      // routing marks that every later step of this method reads and writes.
      ListUtil data = new ListUtil(graph, null);
      this.layoutCore(graph);
      HashMap groups = null;
      Attributes sourceGroups = graph.getAttribute(LayoutKeys.SOURCE_PORTS);
      Attributes targetGroups = graph.getAttribute(LayoutKeys.TARGET_PORTS);
      // The group map exists only when a source or target group attribute exists, and
      // addToEdgeGroup touches it only when it receives a non-null attribute. So the map is never
      // null when it is used.
      if (sourceGroups != null || targetGroups != null) {
         groups = new HashMap<>();
      }

      // First pass: for each node, resolve a router for every edge end at that node.
      NodeIterator nodes = graph.nodeIterator();
      int state;
      outer:
      while (true) {
         if (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            Node current = node;
            inner:
            while (true) {
               // A node with degree zero has no edge ends, so the inner loop breaks at once and
               // the next node is taken.
               state = current.getDegree();
               if (flag != 0) {
                  break outer;
               }

               if (state == 0) {
                  break;
               }

               // One EdgeRouter per node, built from the node's ItemList when the ITEM_LIST
               // attribute has one, and shared by all of that node's edge ends in the sorted order
               // below.
               EdgeRouter labelInfo = createLabelInfo(graph.getAttribute(ItemList.ITEM_LIST), node);
               // Edges are visited in the order of their border crossing points, which
               // collectEdgeAnchors computes.
               ArcIterator edges = this.collectEdgeAnchors(node, graph).listCursor();
               do {
                  if (!edges.hasCurrent()) {
                     break;
                  }

                  Arc edge = edges.getEdge();
                  current = edge.getSource();
                  if (flag != 0) {
                     continue inner;
                  }

                  // An edge end belongs to this node when the edge starts here. For a self-loop
                  // this is true, so its target end is handled separately below.
                  boolean atSource = current == node;
                  Router router = resolveLabel(edge, graph, labelInfo, atSource, data);
                  if (router != null) {
                     if (atSource) {
                        data.setSourceRouter(edge, router);
                        if (flag != 0) {
                           data.setTargetRouter(edge, router);
                        }
                     } else {
                        data.setTargetRouter(edge, router);
                     }
                  }

                  // Registers the edge under its group id for this end, using the source-group
                  // attribute when the node is the source and the target-group attribute
                  // otherwise.
                  this.addToEdgeGroup(node, edge, groups, atSource ? sourceGroups : targetGroups);
                  // A self-loop has both ends at this node, so it also gets a target router
                  // resolved with atSource false.
                  if (edge.isLoop()) {
                     Router targetRouter = resolveLabel(edge, graph, labelInfo, false, data);
                     if (targetRouter != null) {
                        data.setTargetRouter(edge, targetRouter);
                     }
                  }

                  edges.next();
               } while (flag == 0);
               break;
            }

            nodes.next();
            if (flag == 0) {
               continue;
            }
         }

         // Group routers can only be unified after every node's routers have been resolved.
         this.groupEdgesByPort(graph, data, groups);
         // state is reused here: 1 selects the mirrored routing pass below and 0 selects direct
         // placement of end points.
         state = this.isMirrored() ? 1 : 0;
         break;
      }

      // Mirrored pass. The order matters: ports are adjusted first, then the routed edges are laid
      // out, then helper edges are spliced back and removed, and compaction runs last. This branch
      // returns without applying the stored routers.
      if (state != 0) {
         adjustPorts(graph, data);
         this.routeEdgesAlongGrid(graph, data);
         updateEdgeEndpoints(graph, data);
         new Compactor().doLayout(graph);
         if (flag == 0) {
            ListUtil.close(data);
            return;
         }
      }

      // Non-mirrored pass: writes each edge's stored source router onto its source end and its
      // target router onto its target end.
      ArcIterator edges = graph.edgeIterator();
      while (edges.hasCurrent()) {
         Arc edge = edges.getEdge();
         Router sourceRouter = data.getSourceRouter(edge);
         if (flag != 0) {
            return;
         }

         if (sourceRouter != null) {
            applyLabelPosition(edge, edge.getSource(), sourceRouter, graph, true);
         }

         Router targetRouter = data.getTargetRouter(edge);
         if (targetRouter != null) {
            applyLabelPosition(edge, edge.getTarget(), targetRouter, graph, false);
         }

         edges.next();
         if (flag != 0) {
            break;
         }
      }

      ListUtil.close(data);
   }

   /**
    * For each node and each group of two or more edges at that node, chooses one router and
    * assigns it to the matching end of every member. Groups with one edge keep their own router.
    */
   private void groupEdgesByPort(LayoutGraph graph, ListUtil data, HashMap groups) {
      int flag = LayoutGraph.flag;
      if (groups != null && !groups.isEmpty()) {
         NodeIterator nodes = graph.nodeIterator();
         while (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            SharedMapHolder holder = (SharedMapHolder)groups.get(node);
            if (holder != null) {
               groupLoop:
               for (Object groupId : SharedMapHolder.getEntries(holder).keySet()) {
                  NodeList group = (NodeList)SharedMapHolder.getEntries(holder).get(groupId);
                  // Selection rule: the first non-null router found is kept unless a later one has
                  // a fixed position, and the scan stops at the first positioned router. Example:
                  // members a (router without position), b (none), c (positioned) give a's router
                  // after a, keep it through b, then take c's and stop.
                  if (group.size() > 1) {
                     Arc chosen = group.firstElement();
                     Router router = null;
                     ArcIterator cursor = group.listCursor();
                     Node edgeNode = null;
                     Node groupNode = null;
                     int state;
                     // pick the router shared by the group, preferring one with a fixed position
                     while (true) {
                        Node end;
                        Node other;
                        pick: {
                           if (cursor.hasCurrent()) {
                              Arc edge = cursor.getEdge();
                              end = edge.getSource();
                              other = node;
                              if (flag != 0) {
                                 break pick;
                              }

                              Router candidate = end == other ? data.getSourceRouter(edge) : data.getTargetRouter(edge);
                              if (router == null || candidate != null && candidate.hasPosition()) {
                                 chosen = edge;
                                 router = candidate;
                              }

                              if (router == null || !router.hasPosition()) {
                                 cursor.next();
                                 if (flag == 0) {
                                    continue;
                                 }
                              }
                           }

                           // A router without a fixed position is rebuilt at the chosen edge's
                           // current end point, keeping its side (state 0 below). A positioned
                           // router is used as is.
                           if (router != null) {
                              if (!router.hasPosition()) {
                                 edgeNode = chosen.getSource();
                                 groupNode = node;
                                 state = 0;
                                 break;
                              }

                              state = 1;
                              break;
                           }

                           // No member has a router. The scan set chosen to each edge in turn, so
                           // it is now the last member, and a router is built at its current end
                           // point.
                           end = chosen.getSource();
                           other = node;
                        }

                        Distance point = end == other ? graph.getEdgeSourcePoint(chosen) : graph.getEdgeTargetPoint(chosen);
                        Distance anchor = findAnchorPoint(chosen, graph, chosen.getSource() == node);
                        // The side comes from the border where the chosen edge's route crosses
                        // this node, as classified by sideOf.
                        int side = sideOf(graph.getNodeBounds(node), anchor);
                        router = Router.of(point.x(), point.y(), side);
                        state = 1;
                        break;
                     }

                     apply:
                     while (true) {
                        // state 1 means router is final: it is stored for the end at this node of
                        // every member, and then the next group is taken.
                        if (state != 0) {
                           ArcIterator members = group.listCursor();
                           do {
                              if (!members.hasCurrent()) {
                                 continue groupLoop;
                              }

                              Arc edge = members.getEdge();
                              edgeNode = edge.getSource();
                              groupNode = node;
                              if (flag != 0) {
                                 state = 0;
                                 continue apply;
                              }

                              if (edgeNode == groupNode) {
                                 data.setSourceRouter(edge, router);
                                 if (flag != 0) {
                                    data.setTargetRouter(edge, router);
                                 }
                              } else {
                                 data.setTargetRouter(edge, router);
                              }

                              members.next();
                           } while (flag == 0);
                           break;
                        }

                        // Reached with state 0: the end point of the chosen edge at this node
                        // becomes the fixed position, and the apply loop runs again with state 1.
                        Distance point = edgeNode == groupNode ? graph.getEdgeSourcePoint(chosen) : graph.getEdgeTargetPoint(chosen);
                        router = Router.of(point.x(), point.y(), router.getSide());
                        state = 1;
                     }
                     break;
                  }
               }
            }

            nodes.next();
            if (flag != 0) {
               break;
            }
         }
      }
   }

   /**
    * Builds node -> (group id -> edge list) inside the SharedMapHolder entries. Edges without a
    * group id are ignored, and the holder and list are created on first use.
    */
   private void addToEdgeGroup(Node node, Arc edge, HashMap groups, Attributes groupIds) {
      if (groupIds != null) {
         Object groupId = groupIds.get(edge);
         if (groupId != null) {
            if (!groups.containsKey(node)) {
               groups.put(node, new SharedMapHolder(null));
            }

            Map entries = SharedMapHolder.getEntries((SharedMapHolder)groups.get(node));
            if (!entries.containsKey(groupId)) {
               entries.put(groupId, new NodeList());
            }

            ((NodeList)entries.get(groupId)).add(edge);
         }
      }
   }

   /**
    * For every node that the store relates to another node, decides how each incident edge meets
    * that related node. Loops and edges whose end nodes overlap are marked direct. An open,
    * unrouted source or target end is attached at the crossing of the current route with the
    * related node's layout.
    */
   private static void adjustPorts(LayoutGraph graph, ListUtil data) {
      int flag = LayoutGraph.flag;
      // Walks a cursor created through a Bundle of the node iterator rather than the graph's
      // iterator itself.
      NodeIterator nodes = new Bundle(graph.nodeIterator()).newCursor();
      while (true) {
         boolean test = nodes.hasCurrent();
         scan:
         while (true) {
            if (test) {
               Node node = nodes.getFirst();
               Node related = ListUtil.findRelated(data, node, graph);
               if (related != null) {
                  NodeLayout relatedLayout = graph.getNodeLayout(related);
                  // Incident edges are walked through a NodeList built from the node's linked
                  // cursor.
                  ArcIterator edges = new NodeList(node.newLinkedCursor()).listCursor();
                  do {
                     if (!edges.hasCurrent()) {
                        break;
                     }

                     Arc edge = edges.getEdge();
                     test = edge.isLoop();
                     if (flag != 0) {
                        continue scan;
                     }

                     handled: {
                        // loops and edges between overlapping nodes are routed directly
                        if (test || Rect.intersects(graph.getNodeBounds(edge.getSource()), graph.getNodeBounds(edge.getTarget()))) {
                           data.markDirect(edge);
                           if (flag == 0) {
                              break handled;
                           }
                        }

                        Polyline edgeLayout = graph.getEdgePoints(edge);
                        // Source end: the first crossing of the route with the related layout and
                        // the target's box is used. If there is no crossing, the edge is marked
                        // direct and given a direct assignment instead of being attached.
                        if (node.equals(edge.getSource()) && data.isSourceOpen(edge) && !data.isRouted(edge)) {
                           RouteQuery crossings = BoxBuilder.findCrossings(edgeLayout, relatedLayout, graph.nodeBoxOf(edge.getTarget()));
                           Distance crossing = crossings.size() > 0 ? crossings.firstPoint() : null;
                           if (crossing == null) {
                              data.markDirect(edge);
                              data.assignDirect(edge, graph);
                              if (flag == 0) {
                                 break handled;
                              }
                           }

                           ListUtil.attachEdge(data, edge, node, relatedLayout, ListUtil.anchorFor(data, graph, crossing), graph);
                           if (flag == 0) {
                              break handled;
                           }
                        }

                        // Only reached when the source case did not apply. The target end uses the
                        // last crossing, because the route approaches the target from its end.
                        if (edge.getTarget().equals(node) && data.isTargetOpen(edge) && !data.isRouted(edge)) {
                           RouteQuery crossings = BoxBuilder.findCrossings(edgeLayout, graph.nodeBoxOf(edge.getSource()), relatedLayout);
                           Distance crossing = crossings.size() > 0 ? crossings.lastPoint() : null;
                           if (crossing == null) {
                              data.markDirect(edge);
                              data.assignDirect(edge, graph);
                              if (flag != 0) {
                                 ListUtil.attachEdge(data, edge, node, relatedLayout, ListUtil.anchorFor(data, graph, crossing), graph);
                              }
                           } else {
                              ListUtil.attachEdge(data, edge, node, relatedLayout, ListUtil.anchorFor(data, graph, crossing), graph);
                           }
                        }
                     }

                     edges.next();
                  } while (flag == 0);
               }

               nodes.next();
               if (flag == 0) {
                  break;
               }
            }

            return;
         }
      }
   }

   /**
    * Lays out only the edges the store marks as routed, using the core field's layouter, and
    * returns at once when no core layouter is set.
    */
   private void routeEdgesAlongGrid(LayoutGraph graph, ListUtil data) {
      int flag = LayoutGraph.flag;
      CoreLayouter coreLayouter = this.getCore();
      if (coreLayouter == null) {
         return;
      }

      // hide every edge that is not routed by the core layouter
      RouteBuilder hider = new RouteBuilder(graph);
      ArcIterator edges = graph.edgeIterator();
      while (edges.hasCurrent()) {
         Arc edge = edges.getEdge();
         if (!data.isRouted(edge)) {
            hider.deleteEdge(edge);
         }

         edges.next();
         if (flag != 0) {
            break;
         }
      }

      // The store's attributes are published under defaultKey only for the duration of the core
      // layout. Any earlier value is kept so it can be put back.
      Attributes previous = null;
      Object key = this.getDefaultKey();
      if (key != null) {
         previous = graph.getAttribute(key);
         graph.setAttribute(key, data.getAttributes());
      }

      coreLayouter.doLayout(graph);
      // A non-null earlier value is restored. Otherwise the key is removed so the store's
      // attributes do not stay on the graph. An earlier value of null is treated the same as no
      // earlier value.
      if (previous != null) {
         graph.setAttribute(key, previous);
         if (flag != 0) {
            graph.removeAttribute(key);
         }
      } else {
         graph.removeAttribute(key);
      }

      // Pairs with the deleteEdge calls above and must run after the core layout so that layout
      // sees only routed edges.
      hider.removeQueuedEdges();
   }

   /**
    * Splices each helper edge's route from the store into the original edge that its RouteEntry
    * names, then removes the helper edges and the store's helper nodes from the graph. A reversed
    * entry is joined at the original's source end; any other entry is joined at its target end.
    */
   private static void updateEdgeEndpoints(LayoutGraph graph, ListUtil data) {
      int flag = LayoutGraph.flag;
      ArcIterator edges = data.edgeList().listCursor();
      ListUtil current;
      while (true) {
         if (edges.hasCurrent()) {
            Arc edge = edges.getEdge();
            RouteEntry entry = data.entryOf(edge);
            boolean reversed = RouteEntry.isReversed(entry);
            Arc original = RouteEntry.edgeOf(entry);
            EdgeList originalPoints = graph.getEdgePointList(original);
            EdgeList points = graph.getEdgePointList(edge);
            int side = ListUtil.portSide(data, graph, edge, reversed);
            Distance startAnchor = (Distance)ListUtil.startAnchors(data).get(edge);
            current = data;
            if (flag != 0) {
               break;
            }

            Distance endAnchor = (Distance)ListUtil.endAnchors(current).get(edge);
            // Missing anchors fall back to the anchors that the graph computes for the helper
            // edge.
            Distance startPoint = startAnchor != null ? startAnchor : graph.computeTargetAnchor(edge);
            Distance endPoint = endAnchor != null ? endAnchor : graph.computeSourceAnchor(edge);
            merged: {
               if (reversed) {
                  // Original route points inside the resolved source node are dropped first, so
                  // the spliced segment does not double back through the node.
                  originalPoints.removeAll(collectPointsInside(graph, original, original.getSource(), data));
                  placeSegment(startPoint, originalPoints, points, graph.computeSourceAnchor(original), side, true);
                  // placeSegment leaves the segment in its own order. After this reverse, each
                  // point is inserted at index 0, which restores that order at the front: p1,p2,p3
                  // becomes p3,p2,p1 and ends as p1,p2,p3 followed by the old route.
                  points.reverse();
                  Iterator iterator = points.iterator();
                  while (true) {
                     if (iterator.hasNext()) {
                        originalPoints.add(0, (Distance)iterator.next());
                        if (flag == 0) {
                           continue;
                        }
                     } else {
                        graph.setEdgeRoute(original, originalPoints);
                        graph.setSourceOffset(original, endPoint);
                     }

                     if (flag != 0) {
                        break;
                     }

                     break merged;
                  }
               }

               // Non-reversed case: drop original points inside the resolved target node, then
               // append the segment after the route.
               originalPoints.removeAll(collectPointsInside(graph, original, original.getTarget(), data));
               placeSegment(endPoint, originalPoints, points, graph.computeTargetAnchor(original), side, false);
               originalPoints.addAll(points);
               graph.setEdgeRoute(original, originalPoints);
               graph.setTargetOffset(original, startPoint);
            }

            // The helper edge is removed only after its points have been copied into the original
            // route.
            graph.removeEdge(edge);
            edges.next();
            if (flag == 0) {
               continue;
            }
         }

         current = data;
         break;
      }

      // Helper nodes are removed after all helper edges, once nothing refers to them.
      NodeIterator nodes = current.nodeList().listCursor();
      while (nodes.hasCurrent()) {
         graph.removeNode(nodes.getFirst());
         nodes.next();
         if (flag != 0) {
            break;
         }
      }
   }

   private static Distance anchorOf(Arc edge, LayoutGraph graph, boolean atSource) {
      return atSource ? graph.getEdgeSourcePoint(edge) : graph.getEdgeTargetPoint(edge);
   }

   /**
    * Joins segment to the end of points at anchor on the given side. When atStart is set, both
    * lists are reversed first and reversed back at the end, so the same end-of-list logic serves
    * the front. An empty segment just adds the anchor.
    */
   private static void placeSegment(Distance anchor, EdgeList points, EdgeList segment, Distance fallback, int side, boolean atStart) {
      int flag = LayoutGraph.flag;
      if (segment.isEmpty()) {
         if (atStart) {
            points.add(0, anchor);
            if (flag == 0) {
               return;
            }
         }

         points.add(anchor);
         return;
      }

      if (atStart) {
         points.reverse();
         segment.reverse();
      }

      // Prepends a bend to the segment and trims the segment at the first point past the anchor,
      // so last is the point nearest the route.
      insertBend(anchor, segment, side);
      Distance last = (Distance)segment.last();
      Distance first = points.isEmpty() ? anchor : (Distance)points.first();
      done: {
         append: {
            // If last is not beyond the anchor, the anchor is simply appended. If it is beyond and
            // all three points line up on the side's axis, nothing is added. Otherwise crossing
            // points replace last and points are removed, with no anchor added.
            if (isBeyond(last, anchor, side)) {
               if (!isAligned(anchor, last, first, side)) {
                  ArrayList toRemove = new ArrayList<>();
                  ArrayList toAdd = new ArrayList<>();
                  collect: {
                     // With an empty route, first is the anchor itself, so last is replaced by its
                     // crossing with the line from the anchor to the fallback.
                     if (points.isEmpty()) {
                        segment.remove(last);
                        toAdd.add(intersectSegments(last, first, fallback, side));
                        if (flag == 0) {
                           break collect;
                        }
                     }

                     // The first route point seeds previous: the point itself if it lies closer
                     // than last, otherwise the fallback. Later closer points queue previous for
                     // removal, and farther points replace last with its crossing on the line from
                     // previous to point.
                     Distance previous = null;
                     for (Distance point : (Iterable<Distance>)points) {
                        if (flag != 0) {
                           break done;
                        }

                        if (previous == null) {
                           if (isCloser(point, last, side)) {
                              previous = point;
                              if (flag == 0) {
                                 continue;
                              }
                           }

                           previous = fallback;
                           if (flag == 0) {
                              continue;
                           }
                        }

                        if (isCloser(point, last, side)) {
                           toRemove.add(previous);
                           if (flag == 0) {
                              continue;
                           }
                        }

                        if (isFarther(point, last, side)) {
                           segment.remove(last);
                           toAdd.add(intersectSegments(last, previous, point, side));
                           if (flag != 0) {
                              break;
                           }
                        }
                     }
                  }

                  // Additions and removals are applied only after the scan, so points is not
                  // modified while it is being iterated.
                  Iterator iterator = toAdd.iterator();
                  merge:
                  while (true) {
                     if (iterator.hasNext()) {
                        points.add((Distance)iterator.next());
                        if (flag == 0) {
                           continue;
                        }
                     } else {
                        iterator = toRemove.iterator();
                     }

                     do {
                        if (!iterator.hasNext()) {
                           break merge;
                        }

                        points.remove((Distance)iterator.next());
                        if (flag != 0) {
                           return;
                        }
                     } while (flag == 0);
                     break append;
                  }
               }

               break done;
            }
         }

         points.add(anchor);
      }

      if (atStart) {
         points.reverse();
         segment.reverse();
      }
   }

   /**
    * Side codes are those of sideOf: 1 top, 2 bottom, 8 left, 4 right. Example: side 1, reference
    * y 10, point y 4 gives true.
    */
   private static boolean isBeyond(Distance reference, Distance point, int side) {
      return side == 1 && point.y() < reference.y()
         || side == 2 && point.y() > reference.y()
         || side == 4 && point.x() > reference.x()
         || side == 8 && point.x() < reference.x();
   }

   private static boolean isAligned(Distance point, Distance first, Distance second, int side) {
      return (side == 1 || side == 2) && first.x() == second.x() && second.x() == point.x()
         || (side == 4 || side == 8) && first.y() == second.y() && second.y() == point.y();
   }

   /**
    * Example: side 4 with reference x 20 treats a point at x 12 as closer and one at x 25 as
    * farther (see isFarther).
    */
   private static boolean isCloser(Distance point, Distance reference, int side) {
      return side == 1 && point.y() < reference.y()
         || side == 2 && point.y() > reference.y()
         || side == 4 && point.x() < reference.x()
         || side == 8 && point.x() > reference.x();
   }

   private static boolean isFarther(Distance point, Distance reference, int side) {
      return side == 1 && point.y() > reference.y()
         || side == 2 && point.y() < reference.y()
         || side == 4 && point.x() > reference.x()
         || side == 8 && point.x() < reference.x();
   }

   /**
    * For sides 4 and 8 the result keeps point's x and takes y on the line through lineStart and
    * lineEnd. Example: (0,0) to (10,5) and x 4 give slope 0.5 and the point (4,2). Sides 1 and 2
    * keep y and solve for x, so y 2 gives (4,2). Horizontal or vertical lines skip the slope.
    */
   private static Distance intersectSegments(Distance point, Distance lineStart, Distance lineEnd, int side) {
      if (side != 1 && side != 2) {
         if (lineEnd.y() != lineStart.y()) {
            double slope = (lineEnd.y() - lineStart.y()) / (lineEnd.x() - lineStart.x());
            double y = lineStart.y + slope * point.x - slope * lineStart.x;
            return new Distance(point.x, y);
         }

         return new Distance(point.x, lineEnd.y());
      }

      if (lineEnd.x() != lineStart.x()) {
         double slope = (lineEnd.y() - lineStart.y()) / (lineEnd.x() - lineStart.x());
         double x = (point.y - lineStart.y + slope * lineStart.x) / slope;
         return new Distance(x, point.y);
      }

      return new Distance(lineEnd.x(), point.y);
   }

   /**
    * Finds the first point past the anchor: below it for side 1, above for side 2, right of it for
    * 8, left of it for 4. All later points are dropped and a bend joining that point to the
    * anchor's axis goes to the front. Example: side 1, anchor (5,0), points (5,-3),(8,4),(8,9)
    * become (5,4),(5,-3),(8,4). Without such a point the list is unchanged.
    */
   private static void insertBend(Distance anchor, EdgeList points, int side) {
      int flag = LayoutGraph.flag;
      EdgeList removed = new EdgeList();
      Distance bend = null;
      boolean found = false;
      Slot slot = points.firstSlot();
      boolean state;
      while (true) {
         if (slot != null) {
            Distance point = (Distance)slot.getValue();
            state = found;
            if (flag != 0) {
               break;
            }

            checked: {
               // every point after the first one past the anchor is dropped
               if (state) {
                  removed.add(point);
                  if (flag == 0) {
                     break checked;
                  }
               }

               if (side == 1 && point.y() > anchor.y() || side == 2 && point.y() < anchor.y()) {
                  bend = new Distance(anchor.x, point.y);
                  found = true;
                  if (flag == 0) {
                     break checked;
                  }
               }

               if (side == 8 && point.x() > anchor.x() || side == 4 && point.x() < anchor.x()) {
                  bend = new Distance(point.x, anchor.y);
                  found = true;
               }
            }

            slot = slot.getNext();
            if (flag == 0) {
               continue;
            }
         }

         state = found;
         break;
      }

      if (state) {
         for (Distance point : (Iterable<Distance>)removed) {
            points.remove(point);
            if (flag != 0) {
               return;
            }
         }

         points.add(0, bend);
         return;
      }
   }

   /**
    * Returns the route points of edge that lie in the bounds of the node that the store resolves
    * for node. The list is empty when none do.
    */
   private static List collectPointsInside(LayoutGraph graph, Arc edge, Node node, ListUtil data) {
      int flag = LayoutGraph.flag;
      ArrayList inside = new ArrayList<>();
      Rect bounds = graph.getNodeBounds(data.resolveNode(node));
      for (Distance point : (Iterable<Distance>)graph.getEdgePointList(edge)) {
         if (!bounds.contains(point)) {
            continue;
         }

         inside.add(point);
         if (flag != 0) {
            break;
         }
      }

      return inside;
   }

   /**
    * Example: a rectangle distance of 10 gives 10 * 0.5 / 1.4142 ≈ 3.54.
    */
   private static double centerDistance(LayoutGraph graph, Node first, Node second) {
      return GeometryDistances.rectangleDistance(graph.getNodeBounds(first), graph.getNodeBounds(second)) * 0.5 / SQRT_TWO;
   }

   /**
    * A strong constraint fixes the router at the end's recorded anchor, or at the current end
    * point when no anchor is recorded, with the constraint's side. A weak constraint is converted
    * as a whole, and a null constraint gives no router.
    */
   private static Router computeLabelPlacement(PortConstraint descriptor, LayoutGraph graph, Arc edge, boolean atSource, ListUtil data) {
      if (descriptor == null) {
         return null;
      }

      if (descriptor.isStrong()) {
         CapacityMap anchors = atSource ? ListUtil.startAnchors(data) : ListUtil.endAnchors(data);
         Distance point;
         if (anchors.get(edge) != null) {
            point = (Distance)anchors.get(edge);
            if (LayoutGraph.flag != 0) {
               point = atSource ? graph.getEdgeSourcePoint(edge) : graph.getEdgeTargetPoint(edge);
            }
         } else {
            point = atSource ? graph.getEdgeSourcePoint(edge) : graph.getEdgeTargetPoint(edge);
         }

         return Router.of(point.x(), point.y(), descriptor.getSide());
      }

      return Router.of(descriptor);
   }

   /**
    * The node box grown by 0.001 on every side, so route points lying exactly on the node border
    * fall strictly inside it.
    */
   private static Rect expandedBounds(LayoutGraph graph, Node node) {
      NodeLayout layout = graph.nodeBoxOf(node);
      return new Rect(layout.getX() - 0.001, layout.getY() - 0.001, layout.getWidth() + 0.002, layout.getHeight() + 0.002);
   }

   /**
    * Matches the point against the top, then the bottom, then the left border within 0.001. Any
    * other point, interior ones included, counts as right (4). Example: bounds (0,0,10,20) and
    * point (3,20.0004) give 2, and point (10,7) gives 4.
    */
   private static int sideOf(Rect bounds, Distance point) {
      if (Math.abs(bounds.y() - point.y()) < 0.001) {
         return 1;
      } else if (Math.abs(bounds.y() + bounds.height() - point.y()) < 0.001) {
         return 2;
      } else {
         return Math.abs(bounds.x() - point.x()) < 0.001 ? 8 : 4;
      }
   }

   /**
    * Without an item list for the node, an EdgeRouter with no items is returned, so callers never
    * receive null.
    */
   private static EdgeRouter createLabelInfo(Attributes items, Node node) {
      if (items != null) {
         ItemList item = (ItemList)items.get(node);
         if (item != null) {
            return new EdgeRouter(item.iterator());
         }
      }

      return new EdgeRouter();
   }

   private static Router resolveLabel(Arc edge, LayoutGraph graph, EdgeRouter labelInfo, boolean atSource, ListUtil data) {
      return EdgeRouter.resolve(labelInfo, edge, atSource, graph, data);
   }

   /**
    * A fixed position wins. Otherwise the first side set, checked in the order top, bottom, left,
    * right, moves one coordinate to half the node size. Example: side 1 on a node 30 high sets y
    * to -15 and keeps the current x.
    */
   private static void applyLabelPosition(Arc edge, Node node, Router router, LayoutGraph graph, boolean atSource) {
      int flag = LayoutGraph.flag;
      if (router == null) {
         return;
      }

      Bounds size = graph.getNodeSize(node);
      Distance point = anchorOf(edge, graph, atSource);
      placed: {
         if (router.hasPosition()) {
            point = new Distance(router.getX(), router.getY());
            if (flag == 0) {
               break placed;
            }
         }

         if (router.hasSide(1)) {
            point = new Distance(point.x(), -size.getHeight() * 0.5);
            if (flag == 0) {
               break placed;
            }
         }

         if (router.hasSide(2)) {
            point = new Distance(point.x(), size.getHeight() * 0.5);
            if (flag == 0) {
               break placed;
            }
         }

         if (router.hasSide(8)) {
            point = new Distance(-size.getWidth() * 0.5, point.y());
            if (flag == 0) {
               break placed;
            }
         }

         if (router.hasSide(4)) {
            point = new Distance(size.getWidth() * 0.5, point.y());
         }
      }

      if (atSource) {
         graph.setEdgeSourcePoint(edge, point);
         if (flag == 0) {
            return;
         }
      }

      graph.setEdgeTargetPoint(edge, point);
   }

   static void applyLabel(Arc edge, Node node, Router router, LayoutGraph graph, boolean atSource) {
      applyLabelPosition(edge, node, router, graph, atSource);
   }

   /**
    * Computes each incident edge's crossing of the node border, falling back to the graph's
    * computed anchor when the route does not cross it, and sorts the node's edges by those points
    * with a SegmentComparator.
    */
   private NodeList collectEdgeAnchors(Node node, LayoutGraph graph) {
      int flag = LayoutGraph.flag;
      CapacityMap anchors = IntMaps.newMapView();
      ArcIterator edges = node.newLinkedCursor();
      while (edges.hasCurrent()) {
         Arc edge = edges.getEdge();
         Distance anchor = findAnchorPoint(edge, graph, edge.getSource() == node);
         if (anchor == null) {
            anchor = edge.getSource() == node ? graph.computeSourceAnchor(edge) : graph.computeTargetAnchor(edge);
         }

         anchors.set(edge, anchor);
         edges.next();
         if (flag != 0) {
            break;
         }
      }

      NodeList sorted = new NodeList(node.newLinkedCursor());
      sorted.sort(new SegmentComparator(graph.getNodeBounds(node), anchors));
      return sorted;
   }

   /**
    * The route is walked from the node outward, reversed for a target end. The first segment
    * overlapping the expanded box is tested against the top, right, bottom and left borders in
    * that order, and the first hit wins. Returns null when no segment reaches the box.
    */
   private static Distance findAnchorPoint(Arc edge, LayoutGraph graph, boolean atSource) {
      int flag = LayoutGraph.flag;
      RouteQuery route = atSource ? graph.getEdgeRoute(edge) : graph.getEdgeRoute(edge).reversed();
      Rect bounds = expandedBounds(graph, atSource ? edge.getSource() : edge.getTarget());
      Distance topLeft = new Distance(bounds.x(), bounds.y());
      Distance topRight = new Distance(bounds.x() + bounds.width(), bounds.y());
      Distance bottomRight = new Distance(bounds.x() + bounds.width(), bounds.y() + bounds.height());
      Distance bottomLeft = new Distance(bounds.x(), bounds.y() + bounds.height());
      PathCursor segments = route.segmentCursor();
      while (segments.hasCurrent()) {
         SweepInput segment = segments.getCurrent();
         if (segment.overlaps(bounds)) {
            Distance top = intersectRects(segment, new SweepInput(topLeft, topRight));
            if (top != null) {
               return top;
            }

            Distance right = intersectRects(segment, new SweepInput(topRight, bottomRight));
            if (right != null) {
               return right;
            }

            Distance bottom = intersectRects(segment, new SweepInput(bottomRight, bottomLeft));
            if (bottom != null) {
               return bottom;
            }

            Distance left = intersectRects(segment, new SweepInput(bottomLeft, topLeft));
            if (left != null) {
               return left;
            }
         }

         segments.next();
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * An end point lying on the border is returned directly. Otherwise the result is the true
    * intersection, which may be null.
    */
   private static Distance intersectRects(SweepInput segment, SweepInput border) {
      Distance start = segment.getStart();
      if (border.contains(start)) {
         return start;
      }

      Distance end = segment.getEnd();
      if (border.contains(end)) {
         return end;
      }

      return SweepInput.intersect(segment, border);
   }

   /**
    * The following package-level methods expose private helpers to other classes of this package
    * without changing their behaviour.
    */
   static Distance findEndpoint(Arc edge, LayoutGraph graph, boolean atSource) {
      return anchorOf(edge, graph, atSource);
   }

   static Router resolveLabelFor(PortConstraint descriptor, LayoutGraph graph, Arc edge, boolean atSource, ListUtil data) {
      return computeLabelPlacement(descriptor, graph, edge, atSource, data);
   }

   static double centerDistanceOf(LayoutGraph graph, Node first, Node second) {
      return centerDistance(graph, first, second);
   }

   static int locateSide(Rect bounds, Distance point) {
      return sideOf(bounds, point);
   }

   private CoreLayouter getCore() {
      return this.core;
   }

   private void setCore(CoreLayouter coreLayouter) {
      this.core = coreLayouter;
   }

   private Object getDefaultKey() {
      return this.defaultKey;
   }

   private void setDefaultKey(Object key) {
      this.defaultKey = key;
   }

   public boolean isMirrored() {
      return this.mirrored;
   }

   /**
    * Chooses between the port-adjusting routing pass and direct end-point placement in doLayout.
    */
   public void setMirrored(boolean mirrored) {
      this.mirrored = mirrored;
   }
}
