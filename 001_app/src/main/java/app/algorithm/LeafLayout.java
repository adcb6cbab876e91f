package app.algorithm;

import app.graph.Node;
import app.layout.tree.Matrix2D;
import app.layout.tree.Mapping;
import app.layout.tree.PlacementStrategy;
import app.graph.model.TreeFactory;

/**
 * TreeLayout algorithm. Applies the same mapping to all nodes of the tree.
 */
class LeafLayout extends AbstractTreeLayout {
  @Override
  protected void initLayoutData() {
    super.initLayoutData();
    Mapping s;

    s = new Mapping(Matrix2D.ROTATE_90, Matrix2D.ROTATE_90);
    s.setPlacement(PlacementStrategy.ALIGN_TOP);
    s.setLevel(1);
    Node root = TreeFactory.createTree(graph);
    // One mapping object, rotated 90 degrees and aligned to the top, is shared by the root and
    // every descendant.
    setNodeAndChildrenData(root, s);
  }
}
