package app.layout.tree;

/**
 * Simple bounding box of a node.
 */
class NodeBounds {

  /**
   * Fields are set directly within the package; nothing enforces left <= right or top <= bottom.
   */
  double left;
  double top;
  double right;
  double bottom;
  double width;
  double height;

}
