/*
 * Moves the labels of a layout graph, one at a time, to free cells of a square grid. route fills
 * the shared segments list with one PendingRoute per node, node label, edge route segment and edge
 * label, then picks the flagged label entries and sorts them. It calls tryPlace on each until the
 * graph's flags report done. tryPlace builds a rotated corridor between a label's center and its
 * reference point and collects the entries near it. It rasterizes those entries and the label's
 * own outline into SideKind grids, asks placeIn for a free offset, and writes the result back
 * through the label's model. The diagram, segments and obstacleIndex fields are set inside route,
 * so every private helper relies on route having run first.
 */
package route.planner;

import java.awt.geom.Rectangle2D;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Interval;
import app.geom.ListSorter;
import app.geom.PathPointCursor;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.GraphFlags;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.EdgeCostModel;
import app.layout2.FreeModel;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LabelOwner;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.RadialLabelPlacer;
import app.layout2.Vertex;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;
import app.partition.Flags;

/**
 * Places the labels of a layout graph one after another.
 * For each label a free position is searched in a grid that covers
 * a region between the label and its anchor point.
 */
class Router {

  /**
   * The graph whose labels are placed.
   */
  private LayoutGraph diagram;
  /** All segments collected */
  private EdgeList segments;

  /** Size of a grid cell. */
  private double gridSize = 15;
  /**
   * Extent of the region searched around a label.
   */
  private double clearance = 60;
  /** Margin used by the grid search. */
  private double margin = 5;

  /**
   * Passed unchanged as the last argument of SideKind.placeIn in tryPlace.
   */
  private boolean snapToGrid = true;

  /** If true, only segments with hops greater than zero are placed. */
  private boolean requireWeight = true;

  /**
   * When true, buildCorridor returns null for labels whose placement flags equal 32, so they are
   * skipped. It also shortens the corridor of port-type labels that lie closer than clearance to
   * their reference point.
   */
  private boolean avoidObstacles = true;

  /**
   * Built in route only when the graph carries a grouping attribute. Nodes it contains get no
   * entries, and neither do their labels. It is released and set back to null at the end of route.
   */
  private GroupingTree obstacleIndex;


  public boolean isAvoidObstacles() {
    return avoidObstacles;
  }

  
  public void setAvoidObstacles(boolean avoidObstacles) {
    this.avoidObstacles = avoidObstacles;
  }


  public double getMargin() {
    return margin;
  }


  /**
   * tryPlace converts this into whole cells as max(1, ceil(margin / gridSize)); with the defaults,
   * 5 and 15 give 1 cell.
   */
  public void setMargin(double margin) {
    this.margin = margin;
  }


  public boolean isRequireWeight() {
    return requireWeight;
  }


  /**
   * Read once per route call when candidates are selected; when true, entries with zero or
   * negative hops are dropped.
   */
  public void setRequireWeight(boolean requireWeight) {
    this.requireWeight = requireWeight;
  }


  public boolean isSnapToGrid() {
    return snapToGrid;
  }


  public void setSnapToGrid(boolean snapToGrid) {
    this.snapToGrid = snapToGrid;
  }


  public double getClearance() {
    return clearance;
  }


  /**
   * Used as half the corridor width and, as floor(clearance / gridSize), for the search radius in
   * cells; the defaults give 4.
   */
  public void setClearance(double clearance) {
    this.clearance = clearance;
  }


  public double getGridSize() {
    return gridSize;
  }


  /**
   * Every cell index divides a coordinate by this value, so it must be positive; zero yields
   * infinite or NaN indices.
   */
  public void setGridSize(double gridSize) {
    this.gridSize = gridSize;
  }


  /**
   * Places labels without a candidate filter, so any label whose model qualifies may move.
   */
  public void route(LayoutGraph diagram) {
    route(diagram, null);
  }

  /**
   * Distributes the labels of diagram.
   * @param diagram where the labels are supposed to be placed.
   * @param labelCandidates is optional and tells for each label whether
   * it is a candidate for placement.
   */
  public void route(LayoutGraph diagram, Attributes labelCandidates) {
    boolean stopEarly = LabelPlacerBase.stopEarly;
    // remember the diagram for later use
    this.diagram = diagram;

    // grouping structure, only if the graph provides one
    if (diagram.getAttribute(LayoutKeys.GROUPING) != null) {
      // A fresh index per call, so the node skipping in collectSegments reflects this graph only.
      obstacleIndex = new GroupingTree(diagram);
    }

    // collect the segments of nodes, labels and edges
    collectSegments(labelCandidates);

    // collect the labels that are candidates for placement
    EdgeList hierarchicalCandidates = selectCandidates(requireWeight);
    // sort the candidates
    hierarchicalCandidates.sort(new DescendingWeightComparator(this));

    // Checked before each candidate, so placement stops as soon as the flags report done.
    Flags instanceFlags = Flags.of(diagram);

    // place the candidates one after another until done
    for (PathIterator candidateIt = hierarchicalCandidates.cursor();
         candidateIt.hasCurrent() && !instanceFlags.isDone(); candidateIt.next())
    {
      // The boolean result is ignored; a label for which no free cell is found keeps its position.
      tryPlace((PendingRoute) candidateIt.getCurrent());
      if (stopEarly) {
        break;
      }
    }

    // Cleared so that a later call on a graph without grouping does not reuse this index.
    if (obstacleIndex != null) {
      obstacleIndex.release();
      obstacleIndex = null;
    }

  }


  /**
   * True when a node label's model is a FreeModel; only such node labels can become candidates.
   */
  private boolean isPlainEdge(GraphSource label) {
    return (label.getOutline() instanceof FreeModel);
  }


  /**
   * True when an edge label's strategy is a RadialLabelPlacer; only such edge labels can become
   * candidates.
   */
  private boolean hasSpecialEnd(Vertex labelModel) {
    return (labelModel.getLabelStrategy() instanceof RadialLabelPlacer);
  }


  /**
   * Compares the label's current bounds, recomputed through its model, with the node bounds. A
   * FreeModel label never counts as colliding.
   */
  private boolean collides(Node node, GraphSource label) {
    Rect nodeLabelBounds = boundsOf(label, node);
    LabelModel nodeLabelModel = (label == null) ? null : label.getOutline();


    return (diagram.getNodeBounds(node).intersects(nodeLabelBounds) &&
            !(nodeLabelModel instanceof FreeModel));
  }


  /**
   * Collects the segments of all nodes, node labels, edge routes and edge labels.
   */
  private void collectSegments(Attributes labelCandidates) {
    boolean stopEarly = LabelPlacerBase.stopEarly;

    // Rebuilt on every call, so entries from an earlier route never carry over.
    segments = new EdgeList();

    /* nodes and their labels */
    for (NodeIterator nit = diagram.nodes(); nit.hasCurrent(); nit.next()) {
      Node node = nit.getFirst();
      if (stopEarly) {
        break;
      }
      // Skipping here also leaves out the node's labels, because the label loop below is never
      // reached.
      if (obstacleIndex != null && obstacleIndex.contains(node)) {
        continue;
      }
      // Kind 0 marks a node; its candidate flag is always false, so nodes only block.
      segments.add(new PendingRoute(this, node, node, (byte) 0, false));
      GraphSource[] nodeLabels = diagram.childNodesOf(node);
      for (int i = 0; i < nodeLabels.length; i++) {
        GraphSource nodeLabel = nodeLabels[i];
        Rect labelBounds = nodeLabel.getLabelBounds();
        // Labels with zero width or height get no entry at all, so they neither block nor move.
        if (labelBounds.width() > 0 &&
            labelBounds.height() > 0) {

          /* a candidate has a free model and does not collide with its node */
          boolean modelCandidate = (labelCandidates == null) || labelCandidates.getBool(nodeLabel);
          boolean placeable = modelCandidate && isPlainEdge(nodeLabel) &&
          !collides(node, nodeLabel);
          // Kind 2 marks a node label. It is a candidate only if the filter selects it, its model
          // is free and it does not collide with its node.
          segments.add(new PendingRoute(this, nodeLabel, node, (byte) 2,
                                        placeable));
        }
      }
    }

    ArcIterator eit = diagram.arcs();
    while (eit.hasCurrent()) {
      Arc arc = eit.getNode();

      /* one segment between each pair of consecutive route points */
      PathPointCursor eI = diagram.getEdgeRoute(arc).cursor();

      // First route point. Each loop step pairs the previous point with the current one to form
      // one kind 1 segment.
      Distance last  = eI.current();

      eI.next();

      boolean stopped = false;
      while (eI.hasNext()) {
        Distance current = eI.current();

        SweepInput segment = new SweepInput(last, current);

        // Kind 1 entries keep the SweepInput as payload, which findBlockers and gridOf read
        // directly.
        segments.add(new PendingRoute(this, segment, arc, (byte) 1, false));
        last = current; eI.next();
        if (stopEarly) {
          stopped = true;
          break;
        }
      }
      if (stopped) {
        /* the edge cursor is not advanced in this case */
        continue;
      }

      // Edge labels are added only after all of the edge's segments.
      Vertex[] edgeLabels= diagram.edgeArrayOf(arc);
      if (stopEarly) {
        return;
      }
      for (int i = 0; i < edgeLabels.length; i++) {
        Vertex edgeLabel = edgeLabels[i];
        boolean modelCandidate = (labelCandidates == null) || labelCandidates.getBool(edgeLabel);
        boolean edgeLabeledRabatte = modelCandidate && hasSpecialEnd(edgeLabel);
        // Kind 3 marks an edge label. It is a candidate when the filter selects it and its
        // strategy is radial.
        segments.add(new PendingRoute(this, edgeLabel, arc, (byte) 3, edgeLabeledRabatte));
      }
      // Advanced only after the edge's segments and labels are all added.
      eit.next();
    }
  }



  /**
   * Selects the candidates for placement.
   */
  private EdgeList selectCandidates(boolean evaluationCriteria) {
    boolean stopEarly = LabelPlacerBase.stopEarly;
    /* sort the segments */
    ListSorter.sort(segments, new PairMerger(this));

    // Filled from the segment list after it has been sorted in place with PairMerger.
    EdgeList hierarchicalCandidates = new EdgeList();

    for (PathIterator stI = segments.cursor(); stI.hasCurrent(); stI.next()) {
      PendingRoute stub = (PendingRoute) stI.getCurrent();
      // An entry qualifies when it is indirect and flagged as a candidate. If evaluationCriteria
      // is set, its hops must also be positive.
      if (stub.isIndirect() && stub.candidate) {
        if ( !evaluationCriteria || (stub.hops > 0)) {
          hierarchicalCandidates.add(stub);
        }
      }
      if (stopEarly) {
        break;
      }
    }

    // route sorts this list again with its own comparator before placing.
    return hierarchicalCandidates;
  }


  /**
   * Gets the point a label refers to: the nearest point of the edge route
   * for edge labels, the node center for node labels and the center of
   * the bounds otherwise.
   */
  private Distance endpointOf(PendingRoute stub) {
    // The entry's resolved rectangle gives the label center; a 10x20 box at (0,0) has center
    // (5,10).
    Rect labelRect = stub.resolve();

    Distance refPt = new Distance(labelRect.x() + labelRect.width() * 0.5,
                                     labelRect.y() + labelRect.height() * 0.5);

    if (stub.kind == 3) {
      Arc e = (Arc) stub.context;
      // Edge labels use the first two values of the center's projection onto the edge route as
      // their point.
      double[] param = ProjectionUtil.projectOntoPath(diagram.getEdgeRoute(e), refPt);
      return new Distance(param[0], param[1]);
    }

    if (stub.kind == 2) {
      Node labeledNode = (Node) stub.context;
      // Node labels refer to the center of their node, whatever the label's position.
      return diagram.getCenter(labeledNode);
    }

    return refPt;
  }


  /**
   * Gets the weight of a segment: the grid size plus half the
   * diagonal of its bounds.
   */
  private double costOf(PendingRoute stub) {
    Rect labelBounds = stub.resolve();

    // Diagonal of the bounds; a 30x40 box has diagonal 50, so with gridSize 15 the weight is 15 +
    // 25 = 40.
    double bl = Math.sqrt(labelBounds.width() * labelBounds.width() +
                          labelBounds.height() * labelBounds.height());

    return gridSize + 0.5 * bl;
  }


  /**
   * Collects the segments that come close to the given region.
   */
  private EdgeList findBlockers(DoubleRect cpr, PendingRoute tStub) {
    boolean stopEarly = LabelPlacerBase.stopEarly;

    EdgeList arStubs = new EdgeList();

    // The target's weight is passed to every overlap test together with the corridor.
    double minW = costOf(tStub);

    /* find any collision with other labels, nodes or edge segments */
    for (PathIterator stI = segments.cursor(); stI.hasCurrent(); stI.next()) {
      PendingRoute actStub = (PendingRoute) stI.getCurrent();

      /* edge segments are tested as segments, all others by their bounds */
      if (actStub != tStub) {
        if (actStub.kind != 1) {
          if (DoubleRect.overlaps(cpr, actStub.resolve(), minW)) {
            arStubs.add(actStub);
          }
        } else if (DoubleRect.overlaps(cpr, (SweepInput) actStub.payload, minW)) {
          arStubs.add(actStub);
          if (stopEarly && DoubleRect.overlaps(cpr, actStub.resolve(), minW)) {
            arStubs.add(actStub);
          }
        }
      }

      if (stopEarly) {
        break;
      }
    }

    return arStubs;
  }


  /**
   * Builds the region between a label and the point it refers to,
   * or null if the label is not to be placed.
   */
  private DoubleRect buildCorridor(Distance from, Distance to, LabelOwner payload) {

    // A null result makes tryPlace return false without touching the label.
    if (avoidObstacles && isBlockingType(payload)) {
      return null;
    }

    DoubleRect blockedRegion;

    // A zero-length direction has no unit vector, so a square of side 2 * clearance around the
    // point is used instead.
    if (from.equals(to)) {
      /* endpoints are equal: use a square around them */
      blockedRegion = new DoubleRect(from.x() - clearance, from.y() + clearance,
                                        2 * clearance, 2 * clearance);
      if (!LabelPlacerBase.stopEarly) {
        return blockedRegion;
      }
    }

    Interval direction     = new Interval(to, from);
    double   dl       = direction.length();
    // Extra length when the points are closer than clearance; clearance 60 and distance 20 give
    // 40, so the region is 100 long.
    double   excess   = Math.max(clearance - dl, 0.0);

    direction = Interval.unit(direction);

    Interval axis      = Interval.unit(direction);

    // Offset of clearance across from the start point, built from the unit axis scaled by
    // -clearance.
    Interval orthoAxis = new Interval(-axis.x() * clearance,
                                         -axis.y() * clearance);

    Distance trln     = Interval.offset(from, orthoAxis);

    if (excess > 0) {
      // Shifts the start corner by -excess along the direction before the rectangle is built.
      trln = Interval.offset(trln, new Interval(-direction.x() * excess, -direction.y() * excess));
    }

    // Oriented rectangle of length clearance + excess and width 2 * clearance, aligned with the
    // direction.
    blockedRegion =
      new DoubleRect(trln, new Bounds(clearance + excess,
                                        2 * clearance), new Distance(direction.x(), direction.y()));

    // For port-type labels closer than clearance, the length becomes dl + excess, which always
    // equals clearance; dl 20 and clearance 60 give 20 + 40 = 60.
    if ((avoidObstacles && (clearance > dl)) &&
        isPortType(payload))
    {
      /* shorten the region to the distance between the points */
      blockedRegion =
        new DoubleRect(trln, new Bounds(dl + excess,
                                          2
                                          * clearance), new Distance(direction.x(), direction.y()));
    }
    return blockedRegion;
  }


  /**
   * True only for edge labels whose placement flags equal 64 or -128; node labels never match.
   */
  private boolean isPortType(LabelOwner payload) {
    if (payload instanceof Vertex) {
      byte direction = ((Vertex) payload).getPlacement().getFlags();
      return (direction == 64) || (direction == -128);
    }
    return false;
  }


  /**
   * True only for edge labels whose placement flags equal 32.
   */
  private boolean isBlockingType(LabelOwner payload) {
    if (payload instanceof Vertex) {
      byte direction = ((Vertex) payload).getPlacement().getFlags();
      return (direction == 32);
    }
    return false;
  }


  /**
   * Searches a free grid position for the label of the given segment
   * and moves the label there.
   * @return true, if a position was found.
   */
  private boolean tryPlace(PendingRoute tStub) {

    // Candidates are always kinds 2 or 3, because only label entries can be flagged, so the
    // payload is a label.
    LabelOwner o = (LabelOwner) tStub.payload;
    Rect labelRect = tStub.resolve();

    Distance refPt = new Distance(labelRect.x() + labelRect.width() * 0.5,
                                     labelRect.y() + labelRect.height() * 0.5);

    Distance endPt = endpointOf(tStub);

    DoubleRect  cpr = buildCorridor(refPt, endPt, o);
    if (cpr == null)
      return false;

    EdgeList arStubs = findBlockers(cpr, tStub);

    // Grid with the cells covered by every blocker near the corridor.
    SideKind mWall  = gridOf(arStubs);

    // Grid of the label's own outline, which placeIn moves around inside the blocked grid.
    SideKind gaps = gridFor(boundsFor(tStub), gridSize);

    // The corridor rescaled into cell units, keeping its orientation, so it matches the cell
    // indices given to placeIn.
    DoubleRect logicalRegion = new DoubleRect(cpr.getAnchorX() / gridSize,
                                                 cpr.getAnchorY() / gridSize,
                                                 cpr.getWidth() / gridSize,
                                                 cpr.getHeight() / gridSize,
                                                 cpr.getUpX(), cpr.getUpY());

    // The search starts at the cell holding the label center; with gridSize 15, a center at (37,
    // -4) is cell (2, -1).
    boolean result = gaps.placeIn(mWall, (int) Math.floor(refPt.x / gridSize),
                                (int) Math.floor(refPt.y / gridSize),
                                (int) Math.max(1, Math.ceil(margin / gridSize)),
                                (int) Math.floor(clearance / gridSize), logicalRegion,
                                snapToGrid);
    // placeIn reports offsets in cells; they are scaled by gridSize and added to the center to
    // give the new position.
    if (result)
      applyPosition(o,
                    refPt.x() + gridSize * gaps.offsetX(),
                    refPt.y() + gridSize * gaps.offsetY(),
                    tStub.context);
    return result;
  }


  /**
   * Assigns a position, constrained by the label model.
   * @param o label
   * @param x new x coordinate
   * @param y new y-coordinate
   * @param geometry the edge or node the label belongs to
   */
  private void applyPosition(LabelOwner o, double x, double y, Object geometry) {
    // For edge labels, the strategy turns the candidate box into model data and then into bounds
    // the model allows. Both results are stored on the label.
    if (o instanceof Vertex) {
      Vertex st = (Vertex) o;
      EdgeCostModel model = st.getLabelStrategy();

      Arc t = (Arc) geometry;
      Polyline fP     = diagram.edgePointsOf(t);
      NodeLayout sR = diagram.nodeBoxOf(t.getSource());
      NodeLayout tR = diagram.nodeBoxOf(t.getTarget());

      DoubleRect labelBox= new DoubleRect(o.getLabelBounds());
  	  labelBox.setLocation(x, y);

      Object value = model.computePolarData(labelBox, fP, sR,
                                  tR);

      DoubleRect bounds = model.placeLabel(labelBox.getBounds(), fP,
                                    sR, tR,
                                    value);

      st.setUserData(value);
      
      st.setLabelModel(bounds);
      if (!LabelPlacerBase.stopEarly) {
        return;
      }
    }
    if (o instanceof GraphSource) {
      GraphSource n = (GraphSource) o;
      DoubleRect labelBox= new DoubleRect(o.getLabelBounds());
  	  labelBox.setLocation(x, y);
      LabelModel nlm = n.getOutline();
      // The node box comes from the geometry argument, which tryPlace supplies as the entry's
      // context.
      NodeLayout box = diagram.nodeBoxOf(geometry);
      Object value = nlm.toLabelValue(labelBox,
                                                  box);
      DoubleRect bounds = nlm.createLabelBounds(labelBox.getBounds(),
                                               box, value);
      n.setUserData(value);
      n.setLabelModel(bounds);
    }
  }


  /**
   * Recomputes a label's current bounds from its model, stored box and user data, with its edge or
   * node as context. Returns null for any other owner.
   */
  private Rect boundsOf(LabelOwner o, Object geometry) {
    if (o instanceof Vertex) {
      Vertex async = (Vertex) o;
      Arc link = (Arc) geometry;
      return async.getLabelStrategy().
          placeLabel(async.getLabelModel().getBounds(),
              diagram.edgePointsOf(link),
              diagram.nodeBoxOf(link.getSource()),
              diagram.nodeBoxOf(link.getTarget()),
              async.getUserData()
              ).toRect();
    }
    if (o instanceof GraphSource) {
      GraphSource anode = (GraphSource) o;
      Node node = (Node) geometry;
      return anode.getOutline().
          createLabelBounds(anode.getLabelModel().getBounds(),
                            diagram.nodeBoxOf(node),
                            anode.getUserData()
                            ).toRect();
    }
    return null;
  }


  /**
   * A rectangular shape to place the label
   */
  private DoubleRect boundsFor(PendingRoute stub) {
    // Non-indirect entries have no shape and give null.
    if (!stub.isIndirect()) {
      return null;
    }
    if (stub.payload instanceof Vertex) {
      Vertex labelModel = (Vertex) stub.payload;
      Arc e = (Arc) stub.context;
      Bounds tBounds = labelModel.getLabelModel().getBounds();
      // Kept as a DoubleRect rather than a Rect so that gridFor can trace its four corners.
      DoubleRect shape = labelModel.getLabelStrategy().
          placeLabel(tBounds,
              diagram.edgePointsOf(e),
              diagram.nodeBoxOf(e.getSource()),
              diagram.nodeBoxOf(e.getTarget()),
              labelModel.getUserData());
      return shape;
    }
    if (stub.payload instanceof GraphSource) {
      GraphSource labelModel = (GraphSource) stub.payload;
      Node node= (Node) stub.context;
      Bounds tBounds = labelModel.getLabelModel().getBounds();
      DoubleRect shape = labelModel.getOutline().
          createLabelBounds(
              tBounds,
              diagram.nodeBoxOf(node),
              labelModel.getUserData());
      return shape;
    }
    return null;
  }


  /**
   * Builds a grid with the cells covered by the given segments.
   */
  private SideKind gridOf(EdgeList arStubs) {
    boolean stopEarly = LabelPlacerBase.stopEarly;

    // Extreme starting values, so the first blocker's cell range replaces them.
    int x0 = Integer.MAX_VALUE,
    x1 = Integer.MIN_VALUE,
    y0 = Integer.MAX_VALUE,
    y1 = Integer.MIN_VALUE;


    Rectangle2D.Double cr = new Rectangle2D.Double();

    /* compute the grid sizes first */
    boolean stopped = false;
    for (PathIterator stI= arStubs.cursor(); stI.hasCurrent(); stI.next()) {
      PendingRoute actStub = (PendingRoute) stI.getCurrent();

      Rect labelRect = actStub.resolve();
      cr.setFrame(labelRect.x(), labelRect.y(), labelRect.width(),
                  labelRect.height());

      // floor rounds negative coordinates down, so x = -1 with gridSize 15 falls in cell -1, not
      // 0.
      x0 = Math.min((int) Math.floor(cr.x / gridSize), x0);
      y0 = Math.min((int) Math.floor(cr.y / gridSize), y0);

      x1 = Math.max((int) Math.floor((cr.x + cr.width) / gridSize), x1);
      y1 = Math.max((int) Math.floor((cr.y + cr.height) / gridSize), y1);
      if (stopEarly) {
        stopped = true;
        break;
      }
    }
    if (!stopped) {
      // Widens the range by two cells on every side, the same padding gridFor adds.
      x0 -= 2;
      y0 -= 2;
      x1 += 2;
      y1 += 2;
    }

    /* mark the grid cells which are intersected by segments */
    SideKind mWall = new SideKind(x0, y0, x1 - x0, y1 - y0);

    for (PathIterator stI= arStubs.cursor(); stI.hasCurrent(); stI.next()) {
      PendingRoute actStub = (PendingRoute) stI.getCurrent();
      // Edge segments are traced as lines and nodes are filled as boxes; labels are traced along
      // their outline.
      if (actStub.kind == 1) {
          markLink(mWall, (SweepInput) actStub.payload, gridSize);
          if (!stopEarly)
            continue;
      }
      if (actStub.kind == 0) {
          markRect(mWall, actStub.resolve(), gridSize);
          if (!stopEarly)
            continue;
      }
      markShape(mWall, boundsFor(actStub), gridSize);
      if (stopEarly) {
        break;
      }
    }

    return mWall;
  }


   /**
    * Merges the outline grid of a shape into g.
    */
   static void markShape(SideKind g, DoubleRect shape, double gridSize) {
    SideKind gog = gridFor(shape, gridSize);
    g.include(gog);
  }


  static SideKind gridFor(DoubleRect shape, double gridSize) {
    boolean stopEarly = LabelPlacerBase.stopEarly;
    /* the grid covers the bounds of the shape */
    Rect bounds = shape.toRect();
    // Cell range padded by two cells; a box from (0,0) to (30,30) with gridSize 15 spans cells -2
    // to 4, a 6x6 grid.
    int x0 = (int) (Math.floor(bounds.x / gridSize) - 2),
    y0 = (int) (Math.floor(bounds.y / gridSize) - 2),
    x1 = (int) (Math.floor((bounds.x + bounds.width) / gridSize) + 2),
    y1 = (int) (Math.floor((bounds.y + bounds.height) / gridSize) + 2);
    SideKind mWall = new SideKind(x0, y0, x1 - x0, y1 - y0);
    Distance[] arc = shape.getCorners();
    
    /* mark the grid cells on the border */

    markSegment(mWall, arc[0], arc[1], gridSize);
    // The corners are joined in order and the outline closes back to the first corner.
    markSegment(mWall, arc[1], arc[2], gridSize);
    markSegment(mWall, arc[2], arc[3], gridSize);
    markSegment(mWall, arc[3], arc[0], gridSize);

    // Called only after all four border edges have been marked.
    mWall.seal();
    if (stopEarly) {
      GraphFlags.toggled = !GraphFlags.toggled;
    }
    return mWall;
  }


  static void markRect(SideKind mWall, Rect shape, double gridSize) {
    Rectangle2D.Double cb = new Rectangle2D.Double();
    cb.setFrame(shape.x(), shape.y(), shape.width(),
                shape.height());
    // fill takes end indices one past the last cell; x from 10 to 40 with gridSize 15 covers cells
    // 0 to 2 and passes 3.
    mWall.fill((int) Math.floor(cb.x / gridSize),
             (int) Math.floor(cb.y / gridSize),
             ((int) Math.floor((cb.x + cb.width) / gridSize) + 1),
             ((int) Math.floor((cb.y + cb.height) / gridSize) + 1));
  }


   /**
    * Traces an edge route segment between its start and end points.
    */
   static void markLink(SideKind mWall, SweepInput seg, double gridSize) {
    markSegment(mWall, seg.getStart(), seg.getEnd(), gridSize);
  }


   static void markSegment(SideKind mWall, Distance p1, Distance p2, double gridSize) {
    boolean stopEarly = LabelPlacerBase.stopEarly;

    /*
     * now mark all grid cells which are on the segment
     */
    double p1x = p1.x,
    p1y = p1.y,
    p2x = p2.x,
    p2y = p2.y;

    double dx = p2x - p1x,
    dy = p2y - p1y;

    /* thresholds below which the segment counts as vertical or horizontal */
    double ex = 0.1, ey = 0.1;

    computeEx:
    {
      if (gridSize > 1.0) {
        // Each decimal digit of the rounded grid size plus one divides the threshold by ten. For
        // gridSize 15, i runs 16, then 1, giving 0.001, which the cap lowers to 1e-5.
        for (int i = 1 + (int) (Math.rint(gridSize)); i > 0; i /= 10) {
          ex /= 10.0;
          if (stopEarly)
            break computeEx;
        }
      }

      ex = Math.min(ex, 1e-5);
    }

    int x1;
    computeEy:
    {
      if (gridSize > 1.0) {
        for (int i = 1 + (int) (Math.rint(gridSize)); i > 0; i /= 10) {
          ey /= 10.0;
          if (stopEarly) {
            /* when stopped early, x1 keeps the reduced loop counter */
            x1 = i / 10;
            break computeEy;
          }
        }
      }

      ey = Math.min(ey, 1e-5);

      /* find grid cells of points */
      x1 = (int) Math.floor(p1x / gridSize);
    }

    // Cells of the end points, again rounded down.
    int y1 = (int) Math.floor(p1y / gridSize),
    x2 = (int) Math.floor(p2x / gridSize),
    y2 = (int) Math.floor(p2y / gridSize);

    int ddx = (x2 - x1),
    ddy = (y2 - y1);

    segment:
    {
      // Same column or almost no horizontal extent: fill that column between the two rows,
      // inclusive.
      if ((ddx == 0) || (Math.abs(dx) < ex)) {
        mWall.fill(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1);
        if (!stopEarly)
          break segment;
      }

      // Same row or almost no vertical extent: fill that row between the two columns, inclusive.
      if ((ddy == 0) || (Math.abs(dy) < ey)) {
        mWall.fill(Math.min(x1, x2), y1, Math.max(x1, x2) + 1,  y1 + 1);
        if (!stopEarly)
          break segment;
      }

      // Mostly horizontal: step one column at a time and mark the rows the line occupies at each
      // step's start and end.
      if (Math.abs(dx) > Math.abs(dy)) {
        // Right to left: the walk starts at the end point's column so that the loop index always
        // counts upward.
        if (x1 > x2) {
          double ss = dy / dx;
          double ty = p2y;
          double nty = p2y + (Math.floor((p2x / gridSize)) + 1.0 -
                              (int) Math.floor(p2x / gridSize)) * ss;
          // Change in y over one full column width.
          double dd = ss * gridSize;

          int ctyg = 0, ntyg = 0;
          boolean stopped = false;
          for (int dix = (int) Math.floor(p2x / gridSize);
               dix < x1; dix++) {
            ctyg = (int) Math.floor(ty / gridSize);
            ntyg = (int) Math.floor(nty / gridSize);
            mWall.mark(dix, ctyg, true);

            if (stopEarly) {
              stopped = true;
              break;
            }

            if ((ctyg != ntyg) && (dix < x1)) {
              mWall.mark(dix, ntyg, true);
            }

            ty = nty;
            nty += dd;
          }

          if (!stopped) {
            ctyg = (int) Math.floor(ty / gridSize);
            // The loop stops before the last column, so that column is marked here.
            mWall.mark(x1, ctyg, true);
            ntyg = y1;
          }

          if (ctyg != ntyg) {
            mWall.mark(x1, y1, true);
            if (!stopEarly)
              break segment;
          } else {
            break segment;
          }
        }

        // Left to right: the same walk, starting from the first point.
        double ss = dy / dx;
        double ty = p1y;
        double nty = p1y +
        (Math.floor((p1x / gridSize)) + 1.0 - x1) * ss;
        double dd = ss * gridSize;

        int ctyg = 0, ntyg = 0;
        boolean stopped = false;
        for (int dix = x1; dix < x2; dix++) {


          ctyg = (int) Math.floor(ty / gridSize);

          ntyg = (int) Math.floor(nty / gridSize);

          mWall.mark(dix, ctyg, true);

          if (stopEarly) {
            stopped = true;
            break;
          }
          if (ctyg != ntyg) {
            mWall.mark(dix, ntyg, true);
          }

          ty = nty;
          nty += dd;
        }

        if (!stopped) {
          ctyg = (int) Math.floor(ty / gridSize);
          mWall.mark(x2, ctyg, true);
          ntyg = y2;
        }

        if (ctyg != ntyg) {
          mWall.mark(x2, y2, true);
          if (!stopEarly)
            break segment;
        } else {
          break segment;
        }
      }

      // Mostly vertical: the same walk with x and y swapped, stepping one row at a time.
      if (y1 > y2) {
        double ss = dx / dy;
        double ty = p2x;
        double nty = p2x +
        (Math.floor((p2y / gridSize)) + 1.0 -
                              (int) Math.floor(p2y / gridSize)) * ss;
        double dd = ss * gridSize;

        int ctyg = 0, ntyg = 0;
        boolean stopped = false;
        for (int dix = (int) Math.floor(p2y / gridSize);
             dix < y1; dix++) {
          ctyg = (int) Math.floor(ty / gridSize);
          ntyg = (int) Math.floor(nty / gridSize);
          // mark takes the column first, so the stepped row index goes second here.
          mWall.mark(ctyg, dix, true);

          if (stopEarly) {
            stopped = true;
            break;
          }

          if (ctyg != ntyg) {
            mWall.mark(ntyg, dix, true);
          }

          ty = nty;
          nty += dd;
        }

        if (!stopped) {
          ctyg = (int) Math.floor(ty / gridSize);
          mWall.mark(ctyg, y1, true);
          ntyg = x1;
        }

        if (ctyg != ntyg) {
          mWall.mark(x1, y1, true);
          if (!stopEarly)
            break segment;
        } else {
          break segment;
        }
      }

      // Top to bottom: a vertical walk starting from the first point.
      double ss = dx / dy;
      double ty = p1x;
      double nty = p1x +
      (Math.floor((p1y / gridSize)) + 1.0 -
                            (int) Math.floor(p1y / gridSize)) * ss;
      double dd = ss * gridSize;

      int ctyg = 0, ntyg = 0;
      boolean stopped = false;
      for (int dix = (int) Math.floor(p1y / gridSize);
           dix < y2; dix++) {


        ctyg = (int) Math.floor(ty / gridSize);

        ntyg = (int) Math.floor(nty / gridSize);

        mWall.mark(ctyg, dix, true);

        if (stopEarly) {
          stopped = true;
          break;
        }

        if (ctyg != ntyg) {
          mWall.mark(ntyg, dix, true);
        }
        ty = nty;
        nty += dd;
      }

      if (!stopped) {
        ctyg = (int) Math.floor(ty / gridSize);
        mWall.mark(ctyg, y2, true);
        ntyg = x2;
      }

      // Also marks the end cell when the last step ended in a different column.
      if (ctyg != ntyg) {
        mWall.mark(x2, y2, true);
      }
    }

    if (GraphFlags.toggled) {
      LabelPlacerBase.stopEarly = !stopEarly;
    }
  }


  /**
   * Gives code in the package the same label bounds that boundsOf computes for the router.
   */
  static Rect labelBoundsOf(Router router, LabelOwner item, Object geometry) {
    return router.boundsOf(item, geometry);
  }


  /**
   * Returns the graph from the last route call, or null before any call.
   */
  static LayoutGraph diagramOf(Router router) {
    return router.diagram;
  }
}
