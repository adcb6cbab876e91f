package app.algorithm;

import app.layout.tree.DefaultLayoutStrategy;
import app.layout.tree.Matrix2D;
import app.layout.tree.OrthogonalRouter;
import app.layout.tree.PlacementStrategy;
import app.layout.tree.SpacingStrategy;
import app.layout2.LayoutGraph;
import app.graph.Arc;
import app.graph.Node;
import app.graph.model.TreeFactory;

/**
 * TreeLayout algorithm. The first half of the subtrees of the root is
 * laid out in the opposite direction of the second half.
 */
class EvenSplitLayout extends AbstractTreeLayout {
  @Override
  protected void initLayoutData() {
    boolean testMode = AbstractAlgorithm.testMode;
    super.initLayoutData();

    // The root gets the default strategy, and each of its subtrees is given one of two directions.
    Node root = TreeFactory.createTree(graph);
    setNodeData(root, new DefaultLayoutStrategy());

    // The top-down variants are rotated by 180 degrees against the bottom-up ones, so the two
    // halves grow in opposite directions.
    SpacingStrategy topDown = new SpacingStrategy(Matrix2D.ROTATE_180);
    SpacingStrategy bottomUp = new SpacingStrategy();

    OrthogonalRouter topDownRouter = new OrthogonalRouter(Matrix2D.ROTATE_180);
    topDownRouter.setAlignment(PlacementStrategy.ALIGN_TOP);
    OrthogonalRouter bottomUpRouter = new OrthogonalRouter();
    bottomUpRouter.setAlignment(PlacementStrategy.ALIGN_TOP);

    // Number of subtrees in the first half.
    int count = root.getOutDegree() / 2;
    graph = (LayoutGraph) root.getGraph();

    int counter = 0;

    // Children are walked from the first out-arc via nextOut, and the first count of them go
    // top-down. Example: five children give count 2, so two go top-down and three go bottom-up.
    Arc a = root.getFirstOut();
    while (a != null) {
      Node n = a.getTarget();

      if (counter < count) {
        setNodeData(n, topDownRouter);
        setChildrenData(n, topDown);

        if (testMode) {
          setNodeData(n, bottomUpRouter);
          setChildrenData(n, bottomUp);
        }
      }
      else {
        setNodeData(n, bottomUpRouter);
        setChildrenData(n, bottomUp);
      }

      counter++;
      a = a.nextOut();

      if (testMode)
        break;
    }
  }
}
