/*
 * Assigns layout strategies to a tree whose root and both of its children have exactly two
 * children each. initLayoutData runs from prepareLayout, before the layouter's doLayout. It builds
 * the tree from graph and gives the root a SubtreeLayout. Both root children share one rotated
 * SubtreeLayout. Each grandchild's whole subtree gets one of two Mappings: the first child gets
 * top and the second gets bot.
 */
package app.algorithm;

import app.layout.tree.Matrix2D;
import app.layout.tree.Mapping;
import app.layout.tree.OrthogonalRouter;
import app.layout.tree.PlacementStrategy;
import app.layout.tree.SubtreeLayout;
import app.graph.Node;
import app.graph.model.TreeFactory;

/**
 * TreeLayout algorithm for binary trees whose first two levels are
 * binary. The subtrees on each level are laid out in different directions.
 */
class BinaryTreeSwapLayout extends AbstractTreeLayout {
  @Override
  protected void initLayoutData() {
    // Must run first, because it creates nodeData, which every setNodeData call below writes into.
    super.initLayoutData();

    Node root = TreeFactory.createTree(graph);
    OrthogonalRouter topDown = new OrthogonalRouter(Matrix2D.FLIP_VERTICAL);
    topDown.setAlignment(PlacementStrategy.ALIGN_BOTTOM);
    OrthogonalRouter bottomUp = new OrthogonalRouter();
    bottomUp.setAlignment(PlacementStrategy.ALIGN_BOTTOM);

    // Setup root node and check for binary property.
    SubtreeLayout strategy = new SubtreeLayout(Matrix2D.IDENTITY, topDown, bottomUp);
    try {
      setNodeData(root, strategy);

      // Checked before the two out-arcs are read, so a root with one child fails here rather than
      // on a null arc at nextOut. With three or more children, only the first two get a strategy.
      if (root.getOutDegree() != 2) {
        throw new IllegalStateException("May only be used with a binary tree.");
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    // Initialize children of root.
    Node left = root.getFirstOut().getTarget();
    Node right = root.getFirstOut().nextOut().getTarget();

    // Initialize left and right hand structs.
    OrthogonalRouter flip = new OrthogonalRouter(Matrix2D.ROTATE_90);
    flip.setAlignment(PlacementStrategy.ALIGN_BOTTOM);
    OrthogonalRouter turn = new OrthogonalRouter(Matrix2D.ROTATE_270);
    turn.setAlignment(PlacementStrategy.ALIGN_BOTTOM);
    SubtreeLayout childStrategy = new SubtreeLayout(Matrix2D.ROTATE_180, flip, turn);

    // Both children share one strategy instance.
    setNodeData(left, childStrategy);
    setNodeData(right, childStrategy);

    // Initialize the grandchildren of root.
    Mapping top = new Mapping(Matrix2D.ROTATE_90, Matrix2D.ROTATE_90);
    top.setPlacement(PlacementStrategy.ALIGN_BOTTOM);
    top.setLevel(1);
    Mapping bot = new Mapping(Matrix2D.ROTATE_270, Matrix2D.ROTATE_270);
    try {
      bot.setPlacement(PlacementStrategy.ALIGN_BOTTOM);
      bot.setLevel(1);

      // Same guard as for the root, applied to each child before its arcs are read.
      if (left.getOutDegree() != 2) {
        throw new IllegalStateException("May only be used with a binary tree.");
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    try {
      if (right.getOutDegree() != 2) {
        throw new IllegalStateException("May only be used with a binary tree.");
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    Node leftFirst = left.getFirstOut().getTarget();
    Node leftSecond = left.getFirstOut().nextOut().getTarget();

    // This call recurses through out-arcs, so the whole subtree below each grandchild receives the
    // same mapping.
    setNodeAndChildrenData(leftFirst, top);
    setNodeAndChildrenData(leftSecond, bot);

    Node rightFirst = right.getFirstOut().getTarget();
    Node rightSecond = right.getFirstOut().nextOut().getTarget();
    setNodeAndChildrenData(rightFirst, top);
    setNodeAndChildrenData(rightSecond, bot);
  }
}
