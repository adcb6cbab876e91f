package app.layout2.bounds;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The bounds a group node takes around its content (the content may be empty).
 */
public interface NodeBounds {

    Rectangle2D bounds(LayoutGraph graph, Node node, Bundle content);
}
