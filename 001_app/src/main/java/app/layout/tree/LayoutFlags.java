package app.layout.tree;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import app.geom.Distance;

/**
 * Base class of the layout strategies in this package. A strategy converts the
 * sides of nodes and port constraints between the direction given by its
 * transformation matrix and the direction independent (top-down) state in which
 * the layout is computed.
 */
public abstract class LayoutFlags implements OrderedSource {

  protected LayoutGraph   layoutContext;
  /**
   * Never null; the constructor rejects a null matrix.
   */
  protected final Matrix2D transform;

  /**
   * Node attribute holding the layouts read by {@link #sourceRoute(Node)}.
   */
  protected Attributes     targetMap;
  /**
   * Node attribute holding the layouts read by {@link #registerRoute(Node)}.
   */
  protected Attributes     sourceMap;

  /**
   * Default gap; setSpacing rejects negative values.
   */
  protected double        spacing = 20;
  protected List          pendingRoutes;
  /**
   * Static and shared by all strategies. Any non-zero value cuts the loops in this package short
   * and makes some side conversions return -1.
   */
  public static int debugFlag;

  /**
   * Creates a new uninitialized {@link LayoutFlags} object for the given
   * transformation matrix.
   */
  protected LayoutFlags(Matrix2D trans) {
    if (trans == null)
      throw new IllegalArgumentException("Transformation matrix must not be null!");
    this.transform = trans;
  }

  @Override
  public LayoutStage
      createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
    // No child placer is provided by default.
    return null;
  }
  

  /**
   * Stores the direction of every successor of the node <em>n</em> in the given
   * map.
   * 
   * @param n the node
   * @param map a temporary NodeMap.
   */
  public void prepareNode(Node n, NodeMap map) {
    // The graph is held only while the loop runs and is cleared afterwards, also when an exception
    // propagates.
    layoutContext = (LayoutGraph) n.getGraph();
    try {
      for (Arc succ = n.getFirstOut();succ != null;succ = succ.nextOut()) {
        Node nSucc = succ.getTarget();
        map.set(nSucc, toDirection(sideOf(nSucc)));
        if (LayoutFlags.debugFlag != 0)
            return;
      }
    } catch (Throwable t) {
      layoutContext = null;
      // Rethrowing a Throwable compiles because the try body throws no checked exception.
      throw t;
    }
    layoutContext = null;
  }

  /**
   * Returns the anchor point of the given edge, transformed by this strategy's
   * matrix.
   */
  protected Distance transformedAnchor(Arc edge) {
    // Needs layoutContext, which computePlacement sets and prepareNode clears.
    return transformPoint(transform, layoutContext.computeSourceAnchor(edge));
  }

  /**
   * Creates a new {@link TargetRoute} with this strategy's transformation for
   * the given edge.
   * 
   * @see TargetRoute
   */
  TargetRoute createTargetRoute(Arc edge, SubtreeResult tree) {
    return new TargetRoute(transform, layoutContext, edge, tree);
  }

  /**
   * Picks the port constraint of the first edge, pointing towards <em>n</em>,
   * and normalizes it.
   */
  protected PortConstraint portRoute(Node n) {
    // Only the first in-edge is looked at. With no in-edge, or no constraint on it, the constraint
    // of byte 0 is normalized and returned.
    Arc towardsNode = n.getFirstIn();
    PortConstraint r;
    if (towardsNode == null) {
      r = PortConstraint.of((byte) 0);
      if (LayoutFlags.debugFlag == 0)
        return (normalizePort(r));
    }
    r = PortConstraint.getTargetConstraint(layoutContext, towardsNode);
    if (r == null)
      r = PortConstraint.of((byte) 0);
    return (normalizePort(r));
  }


  /**
   * Returns the "unoriented" port constraint for the side of the given
   * constraint. A constraint without a side is returned unchanged.
   */
  private PortConstraint normalizePort(PortConstraint c) {
    DoubleVector d;
    if (c.getSide() == 1)
      d = DoubleVector.TOP;
    else if (c.getSide() == 4)
      d = DoubleVector.RIGHT;
    else if (c.getSide() == 2)
      d = DoubleVector.BOTTOM;
    else if (c.getSide() == 8)
      d = DoubleVector.LEFT;
    else
      return (c);
    if (LayoutFlags.debugFlag != 0)
      return (c);
    // The side is mapped with the inverse matrix into the top-down frame. The result codes are 1
    // top, 4 right, 2 bottom and 8 left. A matrix that doesn't map axis directions onto axis
    // directions reaches the throw.
    d = d.transform(transform.getInverse());
    if (d.equals(DoubleVector.TOP))
      return (PortConstraint.of((byte) 1));
    else if (d.equals(DoubleVector.RIGHT))
      return (PortConstraint.of((byte) 4));
    else if (d.equals(DoubleVector.BOTTOM))
      return (PortConstraint.of((byte) 2));
    else if (d.equals(DoubleVector.LEFT))
      return (PortConstraint.of((byte) 8));
    throw new RuntimeException("Should not reach... " + c);
  }

  /**
   * Side codes are 0 top, 1 right, 2 bottom and 3 left; -1 and -2 pass through unchanged. This
   * uses the matrix and toRouteSide its inverse. For example, if the matrix turns TOP into RIGHT,
   * toDirection(0) is 1 and toRouteSide(1) is 0.
   */
  protected byte toDirection(byte logical) {
    DoubleVector d;
    switch (logical) {
    case -1:
      return (-1);
    case -2:
      return (-2);
    case 0:
      d = DoubleVector.TOP;
      break;
    case 1:
      d = DoubleVector.RIGHT;
      break;
    case 2:
      d = DoubleVector.BOTTOM;
      break;
    case 3:
      d = DoubleVector.LEFT;
      break;
    default:
      throw new IllegalArgumentException("Not implemented for " + logical);
    }
    if (LayoutFlags.debugFlag != 0)
      return (-1);
    d = d.transform(transform);
    if (d.equals(DoubleVector.TOP))
      return (0);
    else if (d.equals(DoubleVector.RIGHT))
      return (1);
    else if (d.equals(DoubleVector.BOTTOM))
      return (2);
    else if (d.equals(DoubleVector.LEFT))
      return (3);
    throw new RuntimeException("Should not reach... " + logical);
  }

  protected byte toRouteSide(byte constr) {
    DoubleVector d;
    switch (constr) {
    case -2:
      return (-2);
    case -1:
      return (-1);
    case 0:
      d = DoubleVector.TOP;
      break;
    case 1:
      d = DoubleVector.RIGHT;
      break;
    case 2:
      d = DoubleVector.BOTTOM;
      break;
    case 3:
      d = DoubleVector.LEFT;
      break;
    default:
      throw new IllegalArgumentException("Not implemented for " + constr);
    }
    if (LayoutFlags.debugFlag != 0)
      return (-1);
    d = d.transform(transform.getInverse());
    if (d.equals(DoubleVector.TOP))
      return (0);
    else if (d.equals(DoubleVector.RIGHT))
      return (1);
    else if (d.equals(DoubleVector.BOTTOM))
      return (2);
    else if (d.equals(DoubleVector.LEFT))
      return (3);
    throw new RuntimeException("Should not reach... " + constr);
  }

  /**
   * Returns the side of the node <em>n</em>.
   */
  protected abstract byte sideOf(Node n);

  /**
   * Places the subtree of <em>root</em> and returns its computed layout.
   * 
   * @param nodeLevels the layouts read by {@link #sourceRoute(Node)}
   * @param offsets the layouts read by {@link #registerRoute(Node)}
   * @param graph the graph to lay out
   * @param root the root of the subtree
   * @param rootSide the side of the root
   * @return the layout of the subtree
   */
  public NodePlacement computePlacement(
                                Attributes nodeLevels, Attributes offsets,
                                LayoutGraph graph, Node root, byte rootSide) {
    // placeNode, sourceRoute and registerRoute read these fields; pendingRoutes starts empty on
    // every call.
    this.targetMap = nodeLevels;
    this.sourceMap = offsets;
    this.layoutContext = graph;
    pendingRoutes = new ArrayList();

    // The root side is converted into the top-down frame before placing.
    SubtreeResult subtree = placeNode(root, toRouteSide(rootSide));
    // the connector is finished before the placement is handed on.
    subtree.updateConnectorShape();
    return subtree.getPlacement();
  }

  public Matrix2D getTransform() { return transform; }

  protected abstract SubtreeResult placeNode(final Node u, final byte parentSide);


  protected SubtreeResult sourceRoute(Node u) {
    // Unlike registerRoute, this result is not added to pendingRoutes. A stored value other than a
    // NodePlacement throws ClassCastException.
    return new SubtreeResult(transform, (NodePlacement) targetMap.get(u));
  }

  protected SubtreeResult registerRoute(Node u) {
    SubtreeResult r = new SubtreeResult(transform, (NodePlacement) sourceMap.get(u));
    pendingRoutes.add(r);
    return r;
  }

  EdgeRoute createEdgeRoute(Node u, SubtreeResult subLayout) {
    return new EdgeRoute(sourceRoute(u), subLayout);
  }

  public Comparator getComparator() {
    // A zero m00 selects the comparator built with true, negated when column 1 has a negative y.
    // When debugFlag is non-zero, the code falls through to the comparator built with false.
    if (transform.get(0, 0) == 0) {
      DirectionalOrderComparator orderComp = new DirectionalOrderComparator(true);
      if (!(transform.getColumn(1).getY() < 0))
        return (orderComp);
      orderComp.setSign(-1);
      if (LayoutFlags.debugFlag == 0)
        return (orderComp);
    }
    DirectionalOrderComparator orderComp = new DirectionalOrderComparator(false);
    if (transform.getColumn(0).getY() < 0) {
      orderComp.setSign(-1);
    }
    return orderComp;
  }

  /**
   * null in gives null out. Applies the inverse of m, not m itself.
   */
  public static Distance transformPoint(Matrix2D m, Distance p) {
    if (p == null)
      return null;
    DoubleVector angularCoords = DoubleVector.of(p.getX(), p.getY());
    angularCoords = angularCoords.transform(m.getInverse());
    return new Distance(angularCoords.get(0), angularCoords.get(1));
  }

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    if (spacing < 0)
      throw new IllegalArgumentException();
    this.spacing = spacing;
  }

  /**
   * Delegates, so overriding getComparator changes both methods.
   */
  public Comparator comparator() {
    return (getComparator());
  }

  /**
   * Places the children's subtrees in a row below the root in this strategy's frame, their tops
   * the distance below the root's box: against the outline of the ones before them (outline), or
   * with their bounds side by side, the spacing apart; every second child stands lower by the
   * stagger. The alignment then puts the root beside the row, and each arc runs down from the root
   * to a bus halfway and along it to its child (orthogonal), or straight. Finally the root's
   * connector is led to the side its parent reaches it from.
   */
  protected SubtreeResult placeBelow(Node root, byte parentSide, boolean outline, double distance, double stagger,
                                     PlacementStrategy alignment, boolean orthogonal) {
    SubtreeResult rootShape = sourceRoute(root);
    if (root.getOutDegree() > 0) {
      double top = rootShape.getNodeBounds().getMaxY() + distance;
      List shapes = new ArrayList();
      int k = 0;
      for (Arc a = root.getFirstOut(); a != null; a = a.nextOut(), k++) {
        SubtreeResult st = registerRoute(a.getTarget());
        st.move(0, top + (k % 2 == 1 ? stagger : 0) - st.getNodeBounds().getMinY());
        shapes.add(st);
      }
      placeSideBySide(shapes, outline);
      alignment.place(rootShape, shapes, spacing);
      routeThroughBus(root, rootShape, shapes, top - distance / 2, orthogonal);
    }
    if (root.getInDegree() > 0 && parentSide >= 0)
      DefaultPlacer.leadTo(rootShape.getPlacement(), layoutContext, root, rootShape.toDrawing(parentSide), distance / 2);
    return rootShape;
  }

  /**
   * Moves the subtrees, in their order, each beside the ones before it, the spacing apart: against
   * their outline (outline), or with the bounds side by side.
   */
  protected void placeSideBySide(List shapes, boolean outline) {
    BorderLine contour = null;
    double right = -Double.MAX_VALUE;
    for (int k = 0; k < shapes.size(); k++) {
      SubtreeResult st = (SubtreeResult) shapes.get(k);
      double dx;
      if (contour == null)
        dx = -st.getMinX();
      else if (outline) {
        double d = contour.distanceTo(st.getBorderLine(NodePlacement.WEST));
        dx = Double.isInfinite(d) ? right + spacing - st.getMinX() : spacing - d;
      } else
        dx = right + spacing - st.getMinX();
      st.move(dx, 0);
      if (contour == null)
        contour = st.getBorderLine(NodePlacement.EAST);
      else
        contour.mergeWith(st.getBorderLine(NodePlacement.EAST), true);
      right = Math.max(right, st.getMaxX());
    }
  }

  /**
   * Routes each arc of the root into its child's subtree (the shapes in the order of the arcs):
   * down from the root to the bus and along it to the child (orthogonal), or straight; then takes
   * the subtree into the root's placement.
   */
  protected void routeThroughBus(Node root, SubtreeResult rootShape, List shapes, double busY, boolean orthogonal) {
    int k = 0;
    for (Arc a = root.getFirstOut(); a != null; a = a.nextOut(), k++) {
      SubtreeResult st = (SubtreeResult) shapes.get(k);
      List bends = new ArrayList();
      if (orthogonal) {
        double sx = transformPoint(transform, layoutContext.computeSourceAnchor(a)).getX();
        if (Math.abs(sx - st.getConnectorX()) > 1e-9) {
          bends.add(new Distance(sx, busY));
          bends.add(new Distance(st.getConnectorX(), busY));
        }
      }
      st.routeIn(a, bends);
      rootShape.mergeWith(st);
    }
  }

}
