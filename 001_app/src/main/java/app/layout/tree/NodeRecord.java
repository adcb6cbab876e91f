/*
 * Plain mutable holder tying a node to its list, arc, bounds and bundle.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;
import java.awt.geom.Rectangle2D;

final class NodeRecord
{
	public Node node;
	public NodeList treeNode;
	public Arc edge;
	public Rectangle2D bounds;
	public Bundle order;
}
