package app.layout.organic;

import java.util.List;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The points of the outline of a node (Distance), for bounds that should hug its shape.
 */
interface SegmentMath {

    List getPoints(LayoutGraph graph, Node node);
}
