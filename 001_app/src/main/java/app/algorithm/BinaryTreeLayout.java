package app.algorithm;

import app.layout.tree.Matrix2D;
import app.layout.tree.Mapping;
import app.layout.tree.PlacementStrategy;
import app.layout.tree.SubtreeLayout;
import app.graph.Node;
import app.graph.model.TreeFactory;

/**
 * TreeLayout algorithm for binary trees. The two subtrees of the root
 * are laid out in different directions.
 */
class BinaryTreeLayout extends AbstractTreeLayout {
  @Override
  protected void initLayoutData() {
    super.initLayoutData();

    Node root = TreeFactory.createTree(graph);
    // Both mappings share placement and level and differ only in rotation, 270 versus 90 degrees,
    // so the two subtrees face opposite ways.
    Mapping topDown = new Mapping(Matrix2D.ROTATE_270,
        Matrix2D.ROTATE_270);
    topDown.setPlacement(PlacementStrategy.ALIGN_BOTTOM);
    topDown.setLevel(1);

    Mapping bottomUp = new Mapping(Matrix2D.ROTATE_90,
        Matrix2D.ROTATE_90);
    bottomUp.setPlacement(PlacementStrategy.ALIGN_BOTTOM);
    bottomUp.setLevel(1);

    // Setup root node and check for binary property.
    SubtreeLayout strategy = new SubtreeLayout(Matrix2D.IDENTITY, topDown, bottomUp);
    try {
      setNodeData(root, strategy);

      // The root must have exactly two children, because both of its out-arcs are read below.
      if (root.getOutDegree() != 2) {
        throw new IllegalStateException("May only be used with a binary tree.");
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    // Initialize children of root.
    Node left = root.getFirstOut().getTarget();
    // The second child is reached from the first out-arc with nextOut.
    Node right = root.getFirstOut().nextOut().getTarget();

    setNodeAndChildrenData(left, topDown);
    setNodeAndChildrenData(right, bottomUp);
  }
}
