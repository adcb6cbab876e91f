/*
 * Copies a layout graph through the GraphCopier hooks while carrying over the mapping data that
 * the owner's GraphDataMappings holds for each element. Each hook lets the superclass build the
 * copy and reads the info or value stored for the original. It then stores a fresh wrapper with
 * the same data for the copy, and for nodes and edges links original and copy through
 * PathList.associate. beforeCopy runs ahead of the element hooks and moves graph-level attributes
 * across.
 */
package app.graph.layout.mapping;

import java.util.HashSet;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.layout2.GraphCopier;
import app.layout2.GraphSource;
import app.layout2.Vertex;

class CopyingRouter extends GraphCopier {
	private boolean keepInfo;
	/**
	 * Optional set of original nodes; when present, the copy of any member is added to it as well.
	 */
	private HashSet trackedNodes;
	private final PathList owner;
	public CopyingRouter(PathList owner, boolean keepFlags) {
		this(owner, keepFlags, null);
	}
	public CopyingRouter(PathList owner, boolean keepFlags, HashSet list) {
		this.owner = owner;
		this.keepInfo = keepFlags;
		this.trackedNodes = list;
	}
	public Node createNode(Graph graph, Node key) {
		Node node = super.createNode(graph, key);
		if (trackedNodes != null && trackedNodes.contains(key))
			trackedNodes.add(node);
		NodeInfo info = PathList.mappingsOf(owner).getNodeInfo(key);
		PathList.mappingsOf(owner).setNodeInfo(node, new RouteNode(node,info));
		// Registering the copy under the original node's value lets getNodeByKey reach the copy
		// rather than the original.
		if (keepInfo) {
			PathList.mappingsOf(owner).mapNodeKey(node, info.getValue());
		}
		PathList.associate(key, node);
		return node;
	}
	protected GraphSource copyLabel(GraphSource label) {
		GraphSource copy = super.copyLabel(label);
		ValueSource src = PathList.mappingsOf(owner).getFaceValue(label);
		PathList.mappingsOf(owner).setFaceValue(copy,new ValueHolder(copy,src));
		return copy;
	}
	protected Vertex copyBend(Vertex key) {
		Vertex bend = super.copyBend(key);
		ValueProvider provider = PathList.mappingsOf(owner).getNodeValue(key);
		PathList.mappingsOf(owner).setNodeValue(bend,new NodeValue(bend,provider));
		return bend;
	}
	public Arc createEdge(Graph graph, Node a, Node b, Arc arc) {
		Arc edge = super.createEdge(graph, a, b, arc);
		EdgeInfo c = PathList.mappingsOf(owner).getEdgeInfo(arc);
		PathList.mappingsOf(owner).setEdgeInfo(edge,new EdgeValue(edge,c));
		// The copied edge is registered under the original's label, so getEdgeByKey returns the
		// copy.
		if (keepInfo) {
			PathList.mappingsOf(owner).mapEdgeKey(edge, c.getLabel());
		}
		PathList.associate(arc, edge);
		return edge;
	}
	public void beforeCopy(Graph src, Graph dest){
		super.beforeCopy(src,dest);
		Object[] keys = src.getAttributeKeys();
		for (int i = 0; i < keys.length; i++) {
			// Attributes named by PathList.skipKeys stay behind; any other one is set on the
			// destination wrapped in a DefaultDataMap bound to the owner.
			if (!PathList.skipKeys().contains(keys[i])) {
				Attributes attributes = src.getAttribute(keys[i]);
				dest.setAttribute(keys[i], new DefaultDataMap(owner, attributes));
			}
			if (PathList.enabled)
				break;
		}
	}
}
