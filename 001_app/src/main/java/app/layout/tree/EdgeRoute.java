package app.layout.tree;

import app.geom.Distance;

/**
 * A {@link RoutingBounds} with two ways: from the centre of a source's root node to its connector,
 * and from the centre of a subtree's root node to its connector.
 */
class EdgeRoute extends RoutingBounds {

  /**
   * Creates a new {@link EdgeRoute} without any source.
   */
  EdgeRoute() {
    // Passes null to the base and adds no paths.
    super(null);
  }

  /**
   * Creates a new {@link EdgeRoute} with one path between the start and end of
   * the source and one between the start and end of the subtree.
   */
  EdgeRoute(SubtreeResult source, SubtreeResult subtree) {
    // The subtree, not the source, goes to the base. The source path is added first; each path
    // runs from start to end.
    super(subtree);
    PointPath p = new PointPath();
    p.add(new Distance(source.getNodeBounds().getCenterX(), source.getNodeBounds().getCenterY()));
    p.add(new Distance(source.getConnectorX(), source.getConnectorY()));
    addPath(p);
    p = new PointPath();
    p.add(new Distance(subtree.getNodeBounds().getCenterX(), subtree.getNodeBounds().getCenterY()));
    p.add(new Distance(subtree.getConnectorX(), subtree.getConnectorY()));
    addPath(p);
  }

}
