/*
 * Routes edges whose two ends lie in the same layer, hiding them from the layout graph and
 * tracking them in pendingEdges. routeSameLayerEdges and registerEdge hide such edges, mark them
 * with the bend factory and keep them listed until removeRegisteredEdges restores them. For each
 * row, countRerouted sets each edge's routed flag and assignTrivialRoutes rewrites its port
 * constraints. assignEdgePositions then adds the edges to a sweep line, and assignEdgeSegments
 * reads the sweep results back to build each polyline. collectEdgeSegments and computeBendPoints
 * merge the space the edges take into a side profile, and computeBundleBounds routes edges between
 * two nodes on its own sweep line and returns their bounding box.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.Spacing;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.PortConstraint;
import app.layout2.SweepItem;
import app.partition.Flags;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.SideProfile;

/**
 * Holds the per-run list of hidden same-layer edges and the fallback spacing values. All other
 * inputs, such as edge and node info, sweep lines and rows, arrive as method arguments.
 */
class SameLayerEdgeRouter {
   private static final double sqrt2 = Math.sqrt(2.0D);
   /**
    * Grid settings used to snap bend sizes and bundle bounds, also passed to every sweep line this
    * class creates.
    */
   private final GridPlacer settings;
   private final LabelMath labelMath;
   /**
    * Edges hidden by registerEdge, in registration order. removeRegisteredEdges empties the list
    * again.
    */
   private NodeList pendingEdges;
   private NodeEdgeInfoProvider nodeData;
   private BendFactory edgeCollector;
   private LaneAssignment edgeFilter;
   /**
    * Minimum distance used by getEdgeOffset for an edge that has no routing settings.
    */
   private double defaultSpacing = 10.0D;
   /**
    * Value returned by getEdgeSpacing when there is no provider or no edge info for the edge.
    */
   private double defaultThickness = 0.0D;
   private boolean layerOverlapAllowed = false;
   private static final double largeOffset = 15.0D;
   private static final double smallOffset = 10.0D;

   public SameLayerEdgeRouter(NodeEdgeInfoProvider provider, BendFactory collector, GridPlacer settings, LabelMath labelMath, LaneAssignment filter) {
      this.settings = settings;
      this.labelMath = labelMath;
      this.pendingEdges = new NodeList();
      this.nodeData = provider;
      this.edgeCollector = collector;
      this.edgeFilter = filter;
   }

   /**
    * A key that is missing or holds a value of the wrong type is ignored, so the current value
    * stays in place.
    */
   void applySettings(Map options) {
      Object value = options.get("SameLayerEdgeSupport.minimumEdgeDistance");
      if (value instanceof Number) {
         double spacing = ((Number)value).doubleValue();
         this.setDefaultSpacing(spacing);
      }

      value = options.get("SameLayerEdgeSupport.defaultThickness");
      if (value instanceof Number) {
         this.defaultThickness = ((Number)value).doubleValue();
      }

      value = options.get("y.layout.hierarchic.incremental.HierarchicLayouter.layerOverlapAllowed");
      if (value instanceof Boolean) {
         this.layerOverlapAllowed = (Boolean)value;
      }

   }

   /**
    * Walks every edge in the graph and registers those whose two ends report the same layer. A
    * self-loop passes this test as well, so it is registered too.
    */
   public void routeSameLayerEdges(LayoutGraph graph) {
      ArcIterator it = graph.edges();

      while(it.ok()) {
         Arc edge = it.arc();
         if (this.nodeData.getNodeInfo(edge.source()).getLayer() == this.nodeData.getNodeInfo(edge.target()).getLayer()) {
            this.registerEdge(graph, edge);
         }

         it.next();
      }

   }

   /**
    * Hides the edge only while the graph still contains it, so registering an edge twice never
    * hides it twice. The edge is still appended to pendingEdges on every call, so a repeated call
    * leaves a duplicate entry.
    */
   public void registerEdge(LayoutGraph graph, Arc edge) {
      if (graph.containsArc(edge)) {
         graph.hideEdge(edge);
      }

      this.edgeCollector.markSameLayerEdge(edge);
      this.pendingEdges.add(edge);
   }

   /**
    * Restores the edge only if it is currently hidden. It leaves pendingEdges untouched;
    * removeRegisteredEdges is what empties the list.
    */
   public void unregisterEdge(LayoutGraph graph, Arc edge) {
      if (!graph.containsArc(edge)) {
         graph.restoreEdge(edge);
      }

   }

   /**
    * Restores every pending edge into the graph. Once the loop ends, pendingEdges is empty.
    */
   public void removeRegisteredEdges(LayoutGraph graph) {
      Slot slot = this.pendingEdges.firstSlot();

      while(slot != null) {
         // The slot is unlinked before reading its next link. This relies on remove leaving
         // slot.succ() intact.
         this.pendingEdges.remove(slot);
         this.unregisterEdge(graph, (Arc)slot.getValue());
         slot = slot.succ();
      }

   }

   /**
    * Adds to the profile the span of each unrouted edge for which the given node is the left end.
    * For example, with the source at (10, 50), the target at (40, 30) and node being the source,
    * 10 < 40 matches node == source, so [10, 40] is raised to height 30 + offset. Because only the
    * left end qualifies, calling this for each node in a row adds every edge once. Nothing is
    * added when enabled is false.
    */
   public void collectEdgeSegments(LayoutGraph graph, NodeEdgeInfoProvider provider, SideProfile border, Node node, PortInfo info, double offset, boolean enabled) {
      if (info.edgeCount() > 0) {
         for(Slot slot = info.getSlot(); slot != null; slot = slot.succ()) {
            Arc edge = (Arc)slot.getValue();
            Distance sourcePoint = graph.getSourcePointAbs(edge);
            Distance targetPoint = graph.getTargetPointAbs(edge);
            // The test compares "source is left of target" with "node is the source": it is true
            // exactly when node is the end with the smaller x.
            if (enabled && !this.isRouted(provider, edge) && (sourcePoint.x < targetPoint.x) == (edge.source() == node)) {
               border.extendMax(Math.min(sourcePoint.x, targetPoint.x), Math.max(sourcePoint.x, targetPoint.getX()), Math.min(sourcePoint.y, targetPoint.y) + offset);
            }
         }
      }

   }

   /**
    * Merges into the profile the polyline of each edge in the row, with every point taken left to
    * right and lowered by the label height. Edges of type 4 also get their end points added, a
    * shift by their node's movement and the extra offset. Any other edge with fewer than two
    * points adds nothing.
    */
   void computeBendPoints(LayoutGraph graph, SideProfile border, Row row, NodeEdgeInfoProvider provider, double offset, Map nodeByEdge) {
      for(Arc edge : (Iterable<Arc>)row.getEdges()) {
         EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
         Polyline path = graph.getPolyline(edge);
         int pointCount = path.pointCount();
         if (edgeInfo.getType() == 4) {
            // shift the path by the movement of the associated node
            double dx = 0.0D;
            double dy = 0.0D;
            if (nodeByEdge.containsKey(edge)) {
               Node node = (Node)nodeByEdge.get(edge);
               NodeGeometry geometry = (NodeGeometry)provider.getNodeInfo(node);
               NodeLayout layout = graph.getLayout(node);
               dx = layout.getX() - geometry.x;
               dy = layout.getY() - geometry.y;
            }

            ArrayList points = new ArrayList(pointCount + 2);
            Distance sourcePoint = graph.getSourcePointAbs(edge);
            Distance targetPoint = graph.getTargetPointAbs(edge);
            double sourceX = sourcePoint.getX();
            double targetX = targetPoint.getX();
            // labelSpace stays at zeros when labelMath is null, so labelHeight is then 0 and only
            // the offset applies.
            double[] labelSpace = new double[2];
            if (this.labelMath != null) {
               this.labelMath.computeLabelSpace(graph, edge, (byte)0, labelSpace, true, sourceX < targetX, provider);
            }

            double labelHeight = labelSpace[1];
            // Points are always stored from the smaller x to the larger one, which is the order
            // buildRange reads them in.
            if (sourceX < targetX) {
               points.add(new Distance(sourcePoint.getX(), sourcePoint.getY() + labelHeight + offset));

               for(int i = 0; i < pointCount; ++i) {
                  Distance point = path.getPoint(i);
                  points.add(new Distance(dx + point.getX(), dy + point.getY() + labelHeight + offset));
               }

               points.add(new Distance(targetPoint.getX(), targetPoint.getY() + labelHeight + offset));
            } else {
               points.add(new Distance(targetPoint.getX(), targetPoint.getY() + labelHeight + offset));

               for(int i = pointCount - 1; i >= 0; --i) {
                  Distance point = path.getPoint(i);
                  points.add(new Distance(dx + point.getX(), dy + point.getY() + labelHeight + offset));
               }

               points.add(new Distance(sourcePoint.getX(), sourcePoint.getY() + labelHeight + offset));
            }

            border.mergeMax(this.buildRange(points));
         } else if (pointCount >= 2) {
            // Unlike the type-4 branch, this one uses only the polyline's own points, with no port
            // points, no node shift and no offset.
            ArrayList points = new ArrayList(pointCount);
            double firstX = path.getPoint(0).getX();
            double lastX = path.getPoint(pointCount - 1).getX();
            double[] labelSpace = new double[2];
            if (this.labelMath != null) {
               this.labelMath.computeLabelSpace(graph, edge, (byte)0, labelSpace, true, firstX < lastX, provider);
            }

            double labelHeight = labelSpace[1];
            if (firstX < lastX) {
               for(int i = 0; i < pointCount; ++i) {
                  Distance point = path.getPoint(i);
                  points.add(new Distance(point.getX(), point.getY() + labelHeight));
               }
            } else {
               for(int i = pointCount - 1; i >= 0; --i) {
                  Distance point = path.getPoint(i);
                  points.add(new Distance(point.getX(), point.getY() + labelHeight));
               }
            }

            border.mergeMax(this.buildRange(points));
         }
      }
   }

   /**
    * Turns a point list into a profile that has one sloped piece per non-vertical step between
    * consecutive points, keeping the higher value wherever pieces overlap. For example, (0, 10)
    * followed by (20, 30) gives a piece over [0, 20] that starts at 10 with slope (30 - 10) / 20 =
    * 1. Returns null for an empty list; a single point gives the empty profile.
    */
   private SideProfile buildRange(List points) {
      if (points.isEmpty()) {
         return null;
      } else {
         // Both profiles start at the lowest double, so merging by maximum leaves only the values
         // the segments provide.
         SideProfile result = new SideProfile(-1.7976931348623157E308D);
         SideProfile segment = new SideProfile(-1.7976931348623157E308D);
         Distance previous = null;

         for(Distance current : (List<Distance>)points) {
            if (previous != null) {
               double min = Math.min(previous.getX(), current.getX());
               double max = Math.max(previous.getX(), current.getX());
               // Steps with equal x are skipped, which keeps the slope division from dividing by
               // zero.
               if (min != max) {
                  double startY = previous.getX() < current.getX() ? previous.getY() : current.getY();
                  double endY = previous.getX() < current.getX() ? current.getY() : previous.getY();
                  // Equal end heights are given slope 0 directly rather than through the division.
                  segment.setSlopedSegment(min, max, startY, endY == startY ? 0.0D : (endY - startY) / (max - min));
                  result.mergeMax(segment);
                  // Sets the scratch profile back to the full axis at the lowest value before the
                  // next step writes its piece.
                  segment.setSegment(-1.7976931348623157E308D, Double.MAX_VALUE, -1.7976931348623157E308D);
               }
            }

            previous = current;
         }

         return result;
      }
   }

   /**
    * For each row whose kind is not 1, visits nodes left to right; slots holds the nodes already
    * seen, indexed by position. Each qualifying edge from the current node back to an earlier node
    * is counted. Its routed flag is then set from a tally of the edges it would meet between its
    * two ends. The return value is the number of edges examined, not the number whose flag
    * changed.
    */
   public int countRerouted(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider provider, BendFactory collector) {
      int count = 0;
      ArrayList slots = new ArrayList(120);

      for(int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
         Row row = rows.get(rowIndex);
         if (row.getKind() != 1) {
            slots.clear();

            Slot slot;
            for(slot = row.getNodes().firstSlot(); slot != null; slot = slot.succ()) {
               Node node = (Node)slot.getValue();
               PortInfo info = provider.getNodeInfo(node);
               if (info.edgeCount() > 0) {
                  for(Slot edgeSlot = info.getSlot(); edgeSlot != null; edgeSlot = edgeSlot.succ()) {
                     Arc edge = (Arc)edgeSlot.getValue();
                     EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                     // Skips type-4 edges and edges whose source or target carries an attribute in
                     // labelMath's attribute map.
                     if (edgeInfo.getType() != 4 && this.labelMath.getAttributes().get(edge.source()) == null && this.labelMath.getAttributes().get(edge.target()) == null) {
                        Node other = edge.opposite(node);
                        PortInfo otherInfo = provider.getNodeInfo(other);
                        if (otherInfo.getKind() == 0 || otherInfo.getKind() == 12 || otherInfo.getKind() == 13 || otherInfo.getKind() == 15) {
                           int otherPosition = provider.getNodeInfo(other).getIndex();
                           // getIndex of the other node is used as its position in slots, so it
                           // must match the node's order within the row. Being below slots.size()
                           // means that node was already visited, so each edge is handled once,
                           // from its right end. Both ends must be unconstrained, any-side,
                           // leading or trailing.
                           if (otherPosition < slots.size() && (edgeInfo.getSourcePortConstraint() == null || edgeInfo.getSourcePortConstraint().isAnySide() || edgeInfo.getSourcePortConstraint().isTrailing() || edgeInfo.getSourcePortConstraint().isLeading()) && (edgeInfo.getTargetPortConstraint() == null || edgeInfo.getTargetPortConstraint().isAnySide() || edgeInfo.getTargetPortConstraint().isTrailing() || edgeInfo.getTargetPortConstraint().isLeading())) {
                              ++count;
                              Slot otherSlot = (Slot)slots.get(otherPosition);
                              // The scan runs from the other node to the current node. It starts
                              // after the other node unless the other end is leading, and it stops
                              // before the current node unless this end is trailing. For example,
                              // with the other node at position 2, the current node at 5 and no
                              // constraints, positions 3 and 4 are scanned.
                              Slot from = otherSlot;
                              Slot to = slot;
                              if (edge.source() == other) {
                                 if (edgeInfo.getSourcePortConstraint() == null || !edgeInfo.getSourcePortConstraint().isLeading()) {
                                    from = otherSlot.succ();
                                 }

                                 if (edgeInfo.getTargetPortConstraint() != null && edgeInfo.getTargetPortConstraint().isTrailing()) {
                                    to = slot.succ();
                                 }
                              } else {
                                 if (edgeInfo.getTargetPortConstraint() == null || !edgeInfo.getTargetPortConstraint().isLeading()) {
                                    from = otherSlot.succ();
                                 }

                                 if (edgeInfo.getSourcePortConstraint() != null && edgeInfo.getSourcePortConstraint().isTrailing()) {
                                    to = slot.succ();
                                 }
                              }

                              int inCount = 0;

                              // count the edges that would be crossed on either side between both end nodes
                              int outCount;
                              // If to is the null after the row's last node, the walk runs to the
                              // end of the row and stops when from is also null.
                              for(outCount = 0; from != to; from = from.succ()) {
                                 Node between = (Node)from.getValue();
                                 inCount += between.inDegree();
                                 outCount += between.outDegree();
                                 PortInfo betweenInfo = provider.getNodeInfo(between);

                                 for(Slot crossingSlot = betweenInfo.edgeCount() > 0 ? betweenInfo.getSlot() : null; crossingSlot != null; crossingSlot = crossingSlot.succ()) {
                                    Arc crossing = (Arc)crossingSlot.getValue();
                                    int position = provider.getNodeInfo(crossing.opposite(between)).getIndex();
                                    // Only edges of an intermediate node whose far end lies before
                                    // the other node, or past the visited part of the row, add to
                                    // the tally: routed ones to inCount, the rest to outCount.
                                    if (position < otherPosition || position > slots.size()) {
                                       if (provider.getEdgeInfo(crossing).isRouted()) {
                                          ++inCount;
                                       } else {
                                          ++outCount;
                                       }
                                    }
                                 }
                              }

                              // A tie leaves the flag as it was. Otherwise the edge becomes routed
                              // when inCount is the smaller tally, unless the lane assignment
                              // filter contains its original edge (or the edge itself when there
                              // is no original).
                              if (inCount != outCount) {
                                 Arc representative = edgeInfo.getOriginalEdge() != null ? edgeInfo.getOriginalEdge() : edge;
                                 if (!this.edgeFilter.contains(representative)) {
                                    edgeInfo.setRouted(inCount < outCount);
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // The current node is added only after its own edges are handled, so an edge to a
               // node at the same position never qualifies.
               slots.add(slot);
            }
         }
      }

      return count;
   }

   /**
    * Adds to the sweep line one entry per edge whose source is in this row and whose routed flag
    * equals the routed argument; type-4 edges are skipped. Each entry gets a y bound from the two
    * port ends: lowerBound (the smaller of the two) on the routed pass, upperBound (the larger) on
    * the other. A bound stays at its initial extreme when neither end sets it. For example, on the
    * routed pass a source y of 100, offset 5, first-segment length 10 and node top margin 3 give
    * 92.
    */
   public void assignEdgePositions(LayoutGraph graph, SweepLine sweep, Row row, NodeEdgeInfoProvider provider, boolean routed, double offset) {
      Slot slot = row.getNodes().firstSlot();

      while(slot != null) {
         Node node = (Node)slot.getValue();
         PortInfo info = provider.getNodeInfo(node);
         if (info.edgeCount() > 0) {
            for(Slot edgeSlot = info.getSlot(); edgeSlot != null; edgeSlot = edgeSlot.succ()) {
               Arc edge = (Arc)edgeSlot.getValue();
               Node source = edge.source();
               // Edges are taken only from their source node, so each is added once even though
               // both end nodes list it.
               if (source == node && routed == this.isRouted(provider, edge)) {
                  double lowerBound = Double.MAX_VALUE;
                  double upperBound = -1.7976931348623157E308D;
                  EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                  if (edgeInfo.getType() != 4) {
                     PortConstraint sourceConstraint = edgeInfo.getSourcePortConstraint();
                     Distance sourcePoint;
                     // For a constraint on side 4 or 8, the bound comes from the polyline's
                     // existing end point plus the offset, not from the port point.
                     if (sourceConstraint != null && (sourceConstraint.getSide() == 4 || sourceConstraint.getSide() == 8)) {
                        sourcePoint = graph.getPolyline(edge).getPoint(0);
                        if (routed) {
                           lowerBound = sourcePoint.y + offset;
                        } else {
                           upperBound = sourcePoint.y + offset;
                        }
                     } else {
                        sourcePoint = graph.getSourcePointAbs(edge);
                        PortInfo sourceInfo = provider.getNodeInfo(edge.source());
                        if (routed) {
                           // Only nodes of kind 0 or 5 contribute a bound at the port, using the
                           // minimum segment length from getEdgeThickness and the top or bottom
                           // margin from the node's spacing.
                           if (isSimpleNode(sourceInfo)) {
                              lowerBound = sourcePoint.y + offset - this.getEdgeThickness(provider, edge, true) - toLayoutStyle(sourceInfo).top;
                           }
                        } else if (isSimpleNode(sourceInfo)) {
                           upperBound = sourcePoint.y + this.getEdgeThickness(provider, edge, true) + toLayoutStyle(sourceInfo).bottom;
                        }
                     }

                     PortConstraint targetConstraint = edgeInfo.getTargetPortConstraint();
                     Distance targetPoint;
                     if (targetConstraint != null && (targetConstraint.getSide() == 4 || targetConstraint.getSide() == 8)) {
                        Polyline path = graph.getPolyline(edge);
                        targetPoint = path.getPoint(path.pointCount() - 1);
                        if (routed) {
                           lowerBound = Math.min(lowerBound, targetPoint.y + offset);
                        } else {
                           upperBound = Math.max(upperBound, targetPoint.y + offset);
                        }
                     } else {
                        targetPoint = graph.getTargetPointAbs(edge);
                        PortInfo targetInfo = provider.getNodeInfo(edge.target());
                        if (routed) {
                           if (isSimpleNode(targetInfo)) {
                              lowerBound = Math.min(lowerBound, targetPoint.y + offset - this.getEdgeThickness(provider, edge, false) - toLayoutStyle(targetInfo).top);
                           }
                        } else if (isSimpleNode(targetInfo)) {
                           upperBound = Math.max(upperBound, targetPoint.y + this.getEdgeThickness(provider, edge, false) + toLayoutStyle(targetInfo).bottom);
                        }
                     }

                     // The same offset is passed for both ends of the entry. The x range of the
                     // entry runs from the source to the target, and edges that cannot be routed
                     // orthogonally are flagged by the negated canRouteEdge.
                     double edgeOffset = this.getEdgeOffset(graph, provider, edge);
                     double[] labelSpace = new double[2];
                     this.labelMath.computeLabelSpace(graph, edge, (byte)0, labelSpace, true, sourcePoint.x < targetPoint.x, provider);
                     SweepEntry entry = sweep.addEdge(edge, this.getEdgeSpacing(edge, provider), edgeOffset, edgeOffset, labelSpace[0], labelSpace[1], sourcePoint.x, !routed, targetPoint.x, !routed, !this.canRouteEdge(provider, edge), Config2.edgeWidth(provider.getEdgeInfo(edge)));
                     // Only the bound that fits the pass is written to the entry, so the other
                     // keeps whatever value the sweep line gave it.
                     if (routed) {
                        entry.lowerBound = lowerBound;
                     } else {
                        entry.upperBound = upperBound;
                     }
                  }
               }
            }
         }

         slot = slot.succ();
      }

   }

   /**
    * Writes the final polyline of each edge selected as in assignEdgePositions, using the position
    * that the sweep line gives the edge. Each edge is restored so its polyline can be edited and
    * is hidden again afterwards, so it stays registered. A type-4 edge is hidden again without
    * changes.
    */
   public void assignEdgeSegments(LayoutGraph graph, SweepLine sweep, Row row, NodeEdgeInfoProvider provider, boolean routed, double offset) {
      Slot slot = row.getNodes().firstSlot();

      while(slot != null) {
         Node node = (Node)slot.getValue();
         PortInfo info = provider.getNodeInfo(node);
         if (info.edgeCount() > 0) {
            for(Slot edgeSlot = info.getSlot(); edgeSlot != null; edgeSlot = edgeSlot.succ()) {
               Arc edge = (Arc)edgeSlot.getValue();
               Node source = edge.source();
               if (source == node && routed == this.isRouted(provider, edge)) {
                  graph.restoreEdge(edge);
                  Polyline path = graph.getPolyline(edge);
                  EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                  if (edgeInfo.getType() == 4) {
                     graph.hideEdge(edge);
                  } else {
                     PortConstraint sourceConstraint = edgeInfo.getSourcePortConstraint();
                     boolean sideAtSource = sourceConstraint != null && (sourceConstraint.getSide() == 4 || sourceConstraint.getSide() == 8);
                     PortConstraint targetConstraint = edgeInfo.getTargetPortConstraint();
                     boolean sideAtTarget = targetConstraint != null && (targetConstraint.getSide() == 4 || targetConstraint.getSide() == 8);
                     // With orthogonal routing, the edge goes from its start x up or down to the
                     // sweep position, across to the end x and, for a side-constrained target,
                     // back to the port level. For a side-constrained source, the existing first
                     // point is only moved to the port's y plus the offset.
                     if (this.canRouteEdge(provider, edge)) {
                        double startX;
                        if (sideAtSource) {
                           startX = path.getPoint(0).x;
                           path.setPoint(0, startX, graph.getSourcePointAbs(edge).y + offset);
                        } else {
                           startX = graph.getSourcePointAbs(edge).x;
                        }

                        if (sideAtTarget) {
                           double endX = path.getPoint(path.pointCount() - 1).x;
                           // The last existing point is moved to the start x at the sweep level,
                           // and two new points continue to the end x and down to the target port.
                           path.setPoint(path.pointCount() - 1, startX, sweep.getPosition(edge));
                           path.addPoint(endX, sweep.getPosition(edge));
                           path.addPoint(endX, graph.getTargetPointAbs(edge).y + offset);
                        } else {
                           double endX = graph.getTargetPointAbs(edge).x;
                           path.addPoint(startX, sweep.getPosition(edge));
                           path.addPoint(endX, sweep.getPosition(edge));
                        }
                     } else {
                        // Routing with diagonal bends: the polyline is rebuilt from scratch using
                        // the entry's outer range from/to and inner range innerFrom/innerTo.
                        double startX = sideAtSource ? path.getPoint(0).x : graph.getSourcePointAbs(edge).x;
                        double endX = sideAtTarget ? path.getPoint(path.pointCount() - 1).x : graph.getTargetPointAbs(edge).x;
                        double diagonal = getDiagonalSize(edgeInfo);
                        SweepEntry entry = sweep.getEntry(edge);
                        boolean forward = entry.getDirection() == 0;
                        // Each level is the sweep position moved by the gap between the outer and
                        // inner range at that end, subtracted for direction 0 and added otherwise.
                        // For example, position 50, from 10 and innerFrom 14 give 50 - (10 - 14) =
                        // 54 for direction 0.
                        double startLevel = forward ? entry.position - (entry.from - entry.innerFrom) : entry.position + (entry.from - entry.innerFrom);
                        double endLevel = forward ? entry.position - (entry.innerTo - entry.to) : entry.position + (entry.innerTo - entry.to);
                        path.clear();
                        // The polyline is built from the smaller x to the larger, so the first and
                        // last levels are swapped when the source lies to the right.
                        boolean leftToRight = startX < endX;
                        double firstLevel = leftToRight ? startLevel : endLevel;
                        double lastLevel = leftToRight ? endLevel : startLevel;
                        double portY;
                        if (sideAtSource) {
                           portY = graph.getSourcePointAbs(edge).y + offset;
                           boolean east = sourceConstraint.getSide() == 4;
                           double distance = Math.abs(portY - firstLevel);
                           // When the port is farther from the level than one diagonal, the corner
                           // is drawn as a 45-degree step of equal horizontal and vertical size.
                           // Otherwise the step shrinks to the actual distance, and the point at
                           // the level is added only when the direction of travel does not match
                           // the port side.
                           if (distance > diagonal) {
                              path.addPoint(east ? startX - diagonal : startX + diagonal, portY);
                              path.addPoint(startX, forward ? portY + diagonal : portY - diagonal);
                              path.addPoint(startX, firstLevel);
                           } else {
                              path.addPoint(east ? startX - distance : startX + distance, portY);
                              if (leftToRight != east) {
                                 path.addPoint(startX, firstLevel);
                              }
                           }
                        } else {
                           path.addPoint(startX, firstLevel);
                        }

                        // The horizontal run at the sweep position, always written from left to
                        // right.
                        path.addPoint(leftToRight ? entry.from : entry.to, entry.position);
                        path.addPoint(leftToRight ? entry.to : entry.from, entry.position);
                        if (sideAtTarget) {
                           portY = graph.getTargetPointAbs(edge).y + offset;
                           boolean west = targetConstraint.getSide() == 8;
                           // Mirrors the source end: a short distance gives at most one point at
                           // the level and then a shrunken diagonal to the port, while a long one
                           // gives a full 45-degree corner.
                           double distance = Math.abs(portY - lastLevel);
                           if (distance <= diagonal) {
                              if (leftToRight != west) {
                                 path.addPoint(endX, lastLevel);
                              }

                              path.addPoint(west ? endX + distance : endX - distance, portY);
                           } else {
                              path.addPoint(endX, lastLevel);
                              path.addPoint(endX, forward ? portY + diagonal : portY - diagonal);
                              path.addPoint(west ? endX + diagonal : endX - diagonal, portY);
                           }
                        } else {
                           path.addPoint(endX, lastLevel);
                        }
                     }

                     graph.hideEdge(edge);
                  }
               }
            }
         }

         slot = slot.succ();
      }

   }

   /**
    * Routes the given edges between nodes first and second as segments that run along y, placing
    * them side by side on a fresh sweep line. It returns the box they fill, using the positions
    * found on that sweep line. Every edge's polyline is cleared and then rewritten. Returns null
    * for an empty list.
    */
   public Rectangle2D.Double computeBundleBounds(LayoutGraph graph, NodeEdgeInfoProvider provider, Node first, Node second, List edges, double minDistance) {
      if (edges.size() > 0) {
         NodeLayout firstLayout = graph.getLayout(first);
         NodeLayout secondLayout = graph.getLayout(second);
         // The private sweep line starts each entry at NaN; the second loop skips any edge still
         // at NaN after the sweep.
         SweepLine sweep = new SweepLine(this.settings, Flags.of(graph));
         double width = 0.0D;
         sweep.setMinDistance(0.0D);
         sweep.setFixed(true);
         sweep.setDefaultPosition(Double.NaN);
         double minY = Double.MAX_VALUE;
         double maxY = -1.7976931348623157E308D;

         for(int i = 0; i < edges.size(); ++i) {
            Arc edge = (Arc)edges.get(i);
            Polyline path = graph.getPolyline(edge);
            path.clear();
            double edgeOffset = this.getEdgeOffset(graph, provider, edge);
            double startThickness = edge.source() == first ? this.getEdgeThickness(provider, edge, true) : this.getEdgeThickness(provider, edge, false);
            double endThickness = edge.source() == first ? this.getEdgeThickness(provider, edge, false) : this.getEdgeThickness(provider, edge, true);
            double spacing = this.getEdgeSpacing(edge, provider);
            double[] sourceSpace = new double[2];
            Bounds sourceLabels = new Bounds(0.0D, 0.0D);
            double[] targetSpace = new double[2];
            Bounds targetLabels = new Bounds(0.0D, 0.0D);
            double firstY;
            double secondY;
            double firstShift;
            double secondShift;
            EdgeDirection edgeInfo;
            RoutingSettings routing;
            double diagonal;
            double bendSpace;
            if (edge.source() == first) {
               if (this.labelMath != null) {
                  sourceLabels = this.labelMath.computeLabelBounds(graph, edge, (byte)0, sourceSpace, true, true, (byte)2, provider);
                  targetLabels = this.labelMath.computeLabelBounds(graph, edge, (byte)0, targetSpace, true, true, (byte)1, provider);
               }

               // A port's absolute y is the node's center y plus the relative port offset. For
               // example, node y 100, height 40 and offset -5 give 115.
               firstY = firstLayout.getY() + firstLayout.getHeight() * 0.5D + path.getSourcePoint().y;
               secondY = secondLayout.getY() + secondLayout.getHeight() * 0.5D + path.getTargetPoint().y;
               // The lower end is pushed down and the upper end pushed up by enough label space
               // for both ends. For example, firstY 120, secondY 100, sourceSpace[1] 5 and
               // targetSpace[1] 30 give firstShift max(5, 30 - 20) = 10.
               if (firstY >= secondY) {
                  firstShift = Math.max(sourceSpace[1], targetSpace[1] - firstY + secondY);
                  secondShift = -Math.max(targetSpace[0], sourceSpace[0] - firstY + secondY);
               } else {
                  firstShift = -Math.max(sourceSpace[0], targetSpace[0] - secondY + firstY);
                  secondShift = Math.max(targetSpace[1], sourceSpace[1] - secondY + firstY);
               }

               minY = Math.min(minY, Math.min(firstY + firstShift, secondY + secondShift));
               maxY = Math.max(maxY, Math.max(firstY + firstShift, secondY + secondShift));
               edgeInfo = provider.getEdgeInfo(edge);
               routing = edgeInfo.getRoutingSettings();
               diagonal = getDiagonalSize(edgeInfo);
               // Edges that cannot be routed orthogonally reserve one grid-snapped diagonal at
               // both ends for their corner bends.
               bendSpace = this.canRouteEdge(provider, edge) ? 0.0D : this.settings.snapUp(diagonal);
               SweepEntry entry = sweep.addSegment(edge, spacing, Math.max(edgeOffset, sourceLabels.height) + bendSpace, Math.max(edgeOffset, targetLabels.height) + bendSpace, firstY + firstShift, true, secondY + secondShift, false, false, 0.0D);
               entry.upperBound = startThickness;
               entry.margin = 0.0D;
               if (routing != null) {
                  // The box width is at least the largest of the minimum length left over after
                  // the vertical gap and the two end lengths. For example, min length 40, gap 25
                  // and lengths 10 and 15 give 15.
                  width = Math.max(width, Math.max(Math.max(routing.getMinLength() - Math.abs(firstY - secondY), startThickness), endThickness));
               }
            } else {
               if (this.labelMath != null) {
                  sourceLabels = this.labelMath.computeLabelBounds(graph, edge, (byte)0, sourceSpace, true, false, (byte)2, provider);
                  targetLabels = this.labelMath.computeLabelBounds(graph, edge, (byte)0, targetSpace, true, false, (byte)1, provider);
               }

               // Same as the branch above with the edge reversed: the first node holds the target
               // port and the labels are computed for the other direction.
               firstY = firstLayout.getY() + firstLayout.getHeight() * 0.5D + path.getTargetPoint().y;
               secondY = secondLayout.getY() + secondLayout.getHeight() * 0.5D + path.getSourcePoint().y;
               if (secondY < firstY) {
                  secondShift = -Math.max(sourceSpace[0], targetSpace[0] - firstY + secondY);
                  firstShift = Math.max(targetSpace[1], sourceSpace[1] - firstY + secondY);
               } else {
                  secondShift = Math.max(sourceSpace[1], targetSpace[1] - secondY + firstY);
                  firstShift = -Math.max(targetSpace[0], sourceSpace[0] - secondY + firstY);
               }

               minY = Math.min(minY, Math.min(secondY + secondShift, firstY + firstShift));
               maxY = Math.max(maxY, Math.max(secondY + secondShift, firstY + firstShift));
               edgeInfo = provider.getEdgeInfo(edge);
               routing = edgeInfo.getRoutingSettings();
               diagonal = getDiagonalSize(edgeInfo);
               bendSpace = this.canRouteEdge(provider, edge) ? 0.0D : this.settings.snapUp(diagonal);
               SweepEntry entry = sweep.addSegment(edge, spacing, Math.max(edgeOffset, targetLabels.height) + bendSpace, Math.max(edgeOffset, sourceLabels.height) + bendSpace, firstY + firstShift, true, secondY + secondShift, false, false, 0.0D);
               entry.upperBound = startThickness;
               entry.margin = 0.0D;
               if (routing != null) {
                  width = Math.max(width, Math.max(Math.max(routing.getMinLength() - Math.abs(secondY - firstY), startThickness), endThickness));
               }
            }
         }

         sweep.sweep();
         double left = Double.MAX_VALUE;
         double right = -1.7976931348623157E308D;

         for(int i = 0; i < edges.size(); ++i) {
            Arc edge = (Arc)edges.get(i);
            Polyline path = graph.getPolyline(edge);
            SweepEntry entry = sweep.getEntry(edge);
            // Edges with no entry or no position keep the empty polyline left by the first loop.
            if (entry != null && !Double.isNaN(entry.position)) {
               Distance sourceOffset = path.getSourcePoint();
               Distance targetOffset = path.getTargetPoint();
               double startY;
               double endY;
               if (edge.source() == first) {
                  startY = firstLayout.getY() + firstLayout.getHeight() * 0.5D + sourceOffset.y;
                  endY = secondLayout.getY() + secondLayout.getHeight() * 0.5D + targetOffset.y;
               } else {
                  startY = secondLayout.getY() + secondLayout.getHeight() * 0.5D + sourceOffset.y;
                  endY = firstLayout.getY() + firstLayout.getHeight() * 0.5D + targetOffset.y;
               }

               // a straight edge without labels is skipped
               if (startY == endY && !this.hasBends(edge, graph)) {
                  continue;
               }

               double startThickness = edge.source() == first ? this.getEdgeThickness(provider, edge, true) : this.getEdgeThickness(provider, edge, false);
               double endThickness = edge.source() == first ? this.getEdgeThickness(provider, edge, false) : this.getEdgeThickness(provider, edge, true);
               // The horizontal extent takes, at each side, the largest of the entry's free space,
               // the end length and minDistance.
               left = Math.min(left, entry.position - Math.max(entry.spaceBefore, Math.max(startThickness, minDistance)));
               right = Math.max(right, entry.position + Math.max(entry.spaceAfter, Math.max(endThickness, minDistance)));
               double x = entry.position;
               if (this.canRouteEdge(provider, edge)) {
                  path.addPoint(x, startY);
                  path.addPoint(x, endY);
               } else if (edge.source() == first) {
                  EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                  double bend = this.settings.snapUp(getDiagonalSize(edgeInfo));
                  // Direction 2 runs from the smaller y to the larger, the other direction the
                  // reverse. If the span is at most two bends, the edge becomes a single diagonal
                  // split evenly. For example, with bend 10 and span 15, the points lie at
                  // position minus and plus 7.5. Otherwise it gets a corner of size bend at each
                  // end.
                  if (entry.getDirection() == 2) {
                     if (endY - startY <= 2.0D * bend) {
                        path.addPoint(entry.position - (endY - startY) * 0.5D, startY);
                        path.addPoint(entry.position + (endY - startY) * 0.5D, endY);
                     } else {
                        path.addPoint(entry.position - bend, startY);
                        path.addPoint(entry.position, startY + bend);
                        path.addPoint(entry.position, endY - bend);
                        path.addPoint(entry.position + bend, endY);
                     }
                  } else if (startY - endY <= 2.0D * bend) {
                     path.addPoint(entry.position - (startY - endY) * 0.5D, startY);
                     path.addPoint(entry.position + (startY - endY) * 0.5D, endY);
                  } else {
                     path.addPoint(entry.position - bend, startY);
                     path.addPoint(entry.position, startY - bend);
                     path.addPoint(entry.position, endY + bend);
                     path.addPoint(entry.position + bend, endY);
                  }
               } else {
                  // Mirror of the branch above for an edge whose source is second: the horizontal
                  // offsets change sign.
                  EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                  double bend = this.settings.snapUp(getDiagonalSize(edgeInfo));
                  if (2 == entry.getDirection()) {
                     if (endY - startY <= 2.0D * bend) {
                        path.addPoint(entry.position + (endY - startY) * 0.5D, startY);
                        path.addPoint(entry.position - (endY - startY) * 0.5D, endY);
                     } else {
                        path.addPoint(entry.position + bend, startY);
                        path.addPoint(entry.position, startY + bend);
                        path.addPoint(entry.position, endY - bend);
                        path.addPoint(entry.position - bend, endY);
                     }
                  } else if (startY - endY <= 2.0D * bend) {
                     path.addPoint(entry.position + (startY - endY) * 0.5D, startY);
                     path.addPoint(entry.position - (startY - endY) * 0.5D, endY);
                  } else {
                     path.addPoint(entry.position + bend, startY);
                     path.addPoint(entry.position, startY - bend);
                     path.addPoint(entry.position, endY + bend);
                     path.addPoint(entry.position - bend, endY);
                  }
               }
            }
         }

         // With a grid, both edges of the box are snapped outward and the width is made an even
         // number of grid steps. For example, grid 10, left 3 and right 27 snap to 0 and 30; since
         // 30 % 20 is not 0, left moves to -10, giving a width of 40.
         if (this.settings.isGridEnabled()) {
            double grid = this.settings.getGridSize();
            left = this.settings.snapDown(left);
            right = this.settings.snapUp(right);
            if ((right - left) % (2.0D * grid) != 0.0D) {
               left -= grid;
            }
         }

         // left > right means no edge got a sweep position, or every such edge was straight
         // and skipped, so only the routing minimum width is reported, anchored at x = 0.
         if (left > right) {
            return new Rectangle2D.Double(0.0D, minY, width, maxY - minY);
         } else {
            return new Rectangle2D.Double(left, minY, Math.max(width, right - left), maxY - minY);
         }
      } else {
         return null;
      }
   }

   /**
    * Returns true when labelMath reports at least one label for the edge, and always false without
    * labelMath.
    */
   private boolean hasBends(Arc edge, LayoutGraph graph) {
      if (this.labelMath == null) {
         return false;
      } else {
         SweepItem[] labels = this.labelMath.getEdgeLabels(graph, edge);
         return labels != null && labels.length > 0;
      }
   }

   /**
    * Returns the edge info's thickness. It falls back to defaultThickness only when the provider
    * or the edge info is missing.
    */
   private double getEdgeSpacing(Arc edge, NodeEdgeInfoProvider provider) {
      return provider != null && provider.getEdgeInfo(edge) != null ? provider.getEdgeInfo(edge).getThickness() : this.defaultThickness;
   }

   /**
    * An edge without routing settings always counts as routable. Otherwise one style value
    * decides, and it must be 0: the special-node style when a blocking node is involved, the
    * same-layer style for a same-layer pair, and the general mode in all other cases.
    */
   private boolean canRouteEdge(NodeEdgeInfoProvider provider, Arc edge) {
      if (provider != null && provider.getEdgeInfo(edge) != null && provider.getEdgeInfo(edge).getRoutingSettings() != null) {
         EdgeStyle style = provider.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle();
         if (hasBlockingNode(edge, provider)) {
            return style.getSpecialNodeStyle() == 0;
         } else {
            return isParallelPair(edge, provider) ? style.getSameLayerStyle() == 0 : style.getMode() == 0;
         }
      } else {
         return true;
      }
   }

   /**
    * An edge without an original edge is a pair when its own ends share a layer. With an original
    * edge, none of the four end nodes may be of kind 15, and the original's ends must share a
    * layer.
    */
   private static boolean isParallelPair(Arc edge, NodeEdgeInfoProvider provider) {
      Arc original = provider.getEdgeInfo(edge).getOriginalEdge();
      PortInfo sourceInfo = provider.getNodeInfo(edge.source());
      PortInfo targetInfo = provider.getNodeInfo(edge.target());
      if (original == null) {
         return sourceInfo.getLayer() == targetInfo.getLayer();
      } else {
         PortInfo originalSourceInfo = provider.getNodeInfo(original.source());
         PortInfo originalTargetInfo = provider.getNodeInfo(original.target());
         return !isSpecialNode(sourceInfo) && !isSpecialNode(targetInfo) && !isSpecialNode(originalSourceInfo) && !isSpecialNode(originalTargetInfo) && originalSourceInfo.getLayer() == originalTargetInfo.getLayer();
      }
   }

   /**
    * A null info counts as not special, which lets hasBlockingNode pass the infos of a missing
    * original edge directly.
    */
   private static boolean isSpecialNode(PortInfo info) {
      if (info == null) {
         return false;
      } else {
         return info.getKind() == 15;
      }
   }

   /**
    * True when either end node is of kind 8 or 9, or any of the edge's or its original's end nodes
    * is of kind 15.
    */
   private static boolean hasBlockingNode(Arc edge, NodeEdgeInfoProvider provider) {
      PortInfo sourceInfo = provider.getNodeInfo(edge.source());
      PortInfo targetInfo = provider.getNodeInfo(edge.target());
      Arc original = provider.getEdgeInfo(edge).getOriginalEdge();
      PortInfo originalSourceInfo = original == null ? null : provider.getNodeInfo(original.source());
      PortInfo originalTargetInfo = original == null ? null : provider.getNodeInfo(original.target());
      return sourceInfo.getKind() == 8 || sourceInfo.getKind() == 9 || targetInfo.getKind() == 8 || targetInfo.getKind() == 9 || isSpecialNode(sourceInfo) || isSpecialNode(targetInfo) || isSpecialNode(originalSourceInfo) || isSpecialNode(originalTargetInfo);
   }

   /**
    * For each row whose kind is not 1, turns each edge from a node back to an earlier one into a
    * fixed side pair: side 8 at the later node's end and side 4 at the earlier node's end. Each
    * replacement keeps the strong flag of the constraint it replaces. The edge must not be in the
    * lane filter, its near end must be free, any-side or leading, and its far end must be free,
    * any-side or trailing.
    */
   public void assignTrivialRoutes(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider provider, BendFactory collector) {
      for(int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
         Row row = rows.get(rowIndex);
         if (row.getKind() != 1) {
            int position = 0;
            EdgeList nodes = row.getNodes();
            // Position of the last node of kind 0 or with an assigned edge; an edge whose earlier
            // end lies before it is left alone. For example, with lastAssigned at 3, an edge back
            // to index 2 is skipped.
            int lastAssigned = -1;

            // position is advanced by the loop update and slot at the end of the body, so the two
            // stay in step and position is the slot's index in the row.
            for(Slot slot = nodes.firstSlot(); slot != null; ++position) {
               Node node = (Node)slot.getValue();
               PortInfo info = provider.getNodeInfo(node);
               boolean assigned = false;
               if (info.getKind() == 0 || info.getKind() == 12 || info.getKind() == 13 || info.getKind() == 15 || info.getKind() == 17) {
                  for(Slot edgeSlot = info.getSlot(); edgeSlot != null; edgeSlot = edgeSlot.succ()) {
                     Arc edge = (Arc)edgeSlot.getValue();
                     EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
                     Arc original = edgeInfo.getOriginalEdge();
                     Arc representative = original != null ? edgeInfo.getOriginalEdge() : edge;
                     if (!this.edgeFilter.contains(representative)) {
                        PortInfo otherInfo = provider.getNodeInfo(edge.opposite(node));
                        // The opposite node's getIndex is compared with position, so it must be
                        // that node's position in the same row.
                        if (otherInfo.getIndex() < position && lastAssigned <= otherInfo.getIndex()) {
                           EdgeDirection direction = provider.getEdgeInfo(edge);
                           PortConstraint nearConstraint = null;
                           PortConstraint farConstraint = null;
                           boolean outgoing = edge.source() == node;
                           if (outgoing) {
                              nearConstraint = direction.getSourcePortConstraint();
                              farConstraint = direction.getTargetPortConstraint();
                           } else {
                              nearConstraint = direction.getTargetPortConstraint();
                              farConstraint = direction.getSourcePortConstraint();
                           }

                           if ((nearConstraint == null || nearConstraint.isAnySide() || nearConstraint.isLeading()) && (farConstraint == null || farConstraint.isAnySide() || farConstraint.isTrailing())) {
                              // Old constraints are cleared first, so the new pair replaces them
                              // rather than adding to them.
                              collector.clearPortConstraints(edge);
                              if (outgoing) {
                                 collector.setPortConstraint(edge, true, PortConstraint.create((byte)8, nearConstraint != null && nearConstraint.isStrong()));
                                 collector.setPortConstraint(edge, false, PortConstraint.create((byte)4, farConstraint != null && farConstraint.isStrong()));
                              } else {
                                 collector.setPortConstraint(edge, false, PortConstraint.create((byte)8, nearConstraint != null && nearConstraint.isStrong()));
                                 collector.setPortConstraint(edge, true, PortConstraint.create((byte)4, farConstraint != null && farConstraint.isStrong()));
                              }

                              assigned = true;
                           }
                        }
                     }
                  }
               }

               if (info.getKind() == 0 || assigned) {
                  lastAssigned = position;
               }

               slot = slot.succ();
            }
         }
      }

   }

   /**
    * Reads the flag from the edge info, so an edge without info cannot be passed here.
    */
   public boolean isRouted(NodeEdgeInfoProvider provider, Arc edge) {
      return provider.getEdgeInfo(edge).isRouted();
   }

   /**
    * Returns the list object itself, so changes made by the caller change this router's list.
    */
   public NodeList getPendingEdges() {
      return this.pendingEdges;
   }

   public double getDefaultSpacing() {
      return this.defaultSpacing;
   }

   public void setDefaultSpacing(double spacing) {
      this.defaultSpacing = spacing;
   }

   /**
    * Divides the edge width by the square root of 2, giving the side of a 45-degree corner whose
    * slant equals the width. For example, width 10 gives about 7.07.
    */
   private static double getDiagonalSize(EdgeDirection edgeInfo) {
      return Config2.edgeWidth(edgeInfo) / sqrt2;
   }

   /**
    * Casts to NodeView; any other PortInfo throws ClassCastException. Callers use it only after
    * isSimpleNode passes.
    */
   private static Spacing toLayoutStyle(PortInfo info) {
      return ((NodeView)info).getContext();
   }

   private static final boolean isSimpleNode(PortInfo info) {
      return info.getKind() == 0 || info.getKind() == 5;
   }

   /**
    * Returns the minimum first or last segment length of the edge. For a reversed edge the two are
    * swapped so that atSource still means the source port. Without routing settings, the source
    * gets 10 and the target 15, also swapped for a reversed edge.
    */
   private final double getEdgeThickness(NodeEdgeInfoProvider provider, Arc edge, boolean atSource) {
      EdgeDirection edgeInfo = provider.getEdgeInfo(edge);
      RoutingSettings routing = edgeInfo.getRoutingSettings();
      if (routing != null) {
         if (atSource) {
            return edgeInfo.isReversed() ? routing.getMinLastSegmentLength() : routing.getMinFirstSegmentLength();
         } else {
            return edgeInfo.isReversed() ? routing.getMinFirstSegmentLength() : routing.getMinLastSegmentLength();
         }
      } else if (atSource) {
         return edgeInfo.isReversed() ? 15.0D : 10.0D;
      } else {
         return edgeInfo.isReversed() ? 10.0D : 15.0D;
      }
   }

   /**
    * Returns null when the graph has no attribute map under BOUNDS_KEY.
    */
   private Bounds getCustomInfo(Graph graph) {
      Attributes attributes = graph.getAttributes(Config2.BOUNDS_KEY);
      if (attributes == null) {
         return null;
      } else {
         return (Bounds)attributes.get(graph);
      }
   }

   /**
    * Adds half of the graph-level bounds width when either end node is of kind 15. It then adds
    * the edge's routing minimum distance, or defaultSpacing when the edge has no routing settings.
    * For example, width 20, a kind-15 source and min distance 5 give 15.
    */
   protected double getEdgeOffset(LayoutGraph graph, NodeEdgeInfoProvider provider, Arc edge) {
      double offset = 0.0D;
      Bounds bounds = this.getCustomInfo(graph);
      if (bounds != null) {
         byte sourceType = provider.getNodeInfo(edge.source()).getKind();
         byte targetType = provider.getNodeInfo(edge.target()).getKind();
         if (sourceType == 15 || targetType == 15) {
            offset = bounds.width * 0.5D;
         }
      }

      RoutingSettings routing = provider.getEdgeInfo(edge).getRoutingSettings();
      offset += routing != null ? routing.getMinDistance() : this.defaultSpacing;
      return offset;
   }
}
