package app.layout.tree;

import app.geom.Distance;

/**
 * A {@link RoutingBounds} spanning the start and end points of a source and a
 * subtree result.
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
    p.add(new Distance(source.getStartX(), source.getStartY()));
    p.add(new Distance(source.getEndX(), source.getEndY()));
    addPath(p);
    p = new PointPath();
    p.add(new Distance(subtree.getStartX(), subtree.getStartY()));
    p.add(new Distance(subtree.getEndX(), subtree.getEndY()));
    addPath(p);
  }

}
