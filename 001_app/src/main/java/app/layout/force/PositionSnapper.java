package app.layout.force;

import app.layout2.DrawableSource;
import app.layout2.GraphModelBuilder;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.graph.SequenceView;
import java.util.Iterator;

/**
 * <em>Purpose:</em>
 * Adjusts the placed nodes of a graph model.
 *
 * <em>Description:</em>
 * Instances of this object are used to snap the positions of all nodes.
 */
public class PositionSnapper extends AbstractLayouter {

  public PositionSnapper (LayoutMetrics layouter, LayoutGraph graph) {
    super(layouter, graph);
  }

  /**
   * This method iterates completely through the graph to adjust all
   * node-positions to the new layout geometry.
   */
  public void snapPositions () {
    final Iterator nodes;
    final DrawableSource scale;
    // A GraphModelBuilder supplies nodes from its source and boxes from its adapter.
    if (this.graph instanceof GraphModelBuilder) {
      final SequenceView nodes2 = ((GraphModelBuilder)this.graph).getSource();
      scale = ((GraphModelBuilder)this.graph).getAdapter();
      nodes = nodes2.iterator();
    } else {
      nodes = java.util.Arrays.asList(this.graph.getNodeArray()).iterator();
      scale = this.graph;
    }
    while (nodes.hasNext()) {
      final Object node = nodes.next();
      final LayoutNodeView placement = this.layouter.placementOf(node);
      // Nodes without a placement keep their box.
      if (placement == null) {
        continue;
      }
      final NodeLayout info = scale.nodeBoxOf(node);
      final double height = info.getHeight();
      final double width = info.getWidth();
      // The placement is the center, so half the size is subtracted to get the corner. The box
      // lands exactly in one call, with no limited step.
      info.setLocation(placement.getX()-width/2.0, placement.getY()-height/2.0);
    }
  }
}
