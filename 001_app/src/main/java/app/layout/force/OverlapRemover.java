package app.layout.force;

import app.layout2.DrawableSource;
import app.layout2.GraphModelBuilder;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.graph.SequenceView;
import java.util.Iterator;

/**
 * <em>Purpose:</em>
 * Moves the node boxes of a graph towards the positions of their placements.
 *
 * <em>Description:</em>
 * Each call moves every node box by a limited step.
 */
public class OverlapRemover extends AbstractLayouter {

  public OverlapRemover (LayoutMetrics layouter, LayoutGraph graph) {
    super(layouter, graph);
  }


  /**
   * This method iterates completely through the graph and moves each node box
   * a limited step towards the position of its placement.
   *
   * @param maxDelta the largest step allowed for a node
   * @param speed the fraction of the distance moved in one step
   * @return the largest step applied to a node
   */
  public double removeOverlaps (double maxDelta, double speed) {
    final Iterator nodes;
    final DrawableSource scale;
    // A GraphModelBuilder supplies nodes from its source and boxes from its adapter. Other graphs
    // supply both themselves.
    if (graph instanceof GraphModelBuilder) {
      final SequenceView nodes2 = ((GraphModelBuilder)this.graph).getSource();
      scale = ((GraphModelBuilder)this.graph).getAdapter();
      nodes = nodes2.iterator();
    } else {
      nodes = java.util.Arrays.asList(this.graph.getNodeArray()).iterator();
      scale = this.graph;
    }

    double delta = 0.0;
    while (nodes.hasNext()) {
      final Object node = nodes.next();
      final LayoutNodeView placement = this.layouter.placementOf(node);
      if (placement == null) {
        // no placement for this node
        continue;
      }
      final NodeLayout info = scale.nodeBoxOf(node);
      // Boxes are stored by top-left corner, so centers are compared with the placement.
      final double nodeX = info.getX() + info.getWidth()/2.0;
      final double nodeY = info.getY() + info.getHeight()/2.0;
      final double diffX = placement.getX()-nodeX;
      final double diffY = placement.getY()-nodeY;
      final double distance = Math.sqrt(diffX*diffX+diffY*diffY);
      // Nodes within 1.5 units of their placement stay put and do not count toward the returned
      // delta.
      if (distance > 1.5) {
        // The step is capped by maxDelta. For example, distance 100, speed 0.2 and maxDelta 10
        // move 10 units toward the placement.
        final double step = Math.min(maxDelta, distance*speed);
        delta = Math.max(delta, step);
        // The moved center is turned back into a top-left corner.
        info.setLocation(nodeX+step*diffX/distance-info.getWidth()/2.0,
                         nodeY+step*diffY/distance-info.getHeight()/2.0);
      }
    }
    // Returns 0.0 when no node moved, for example when all nodes are unplaced or within 1.5 units.
    return delta;
  }

}
