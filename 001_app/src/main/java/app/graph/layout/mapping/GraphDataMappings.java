/*
 * Keeps, for one layout graph, the tables that tie graph elements to outside objects and to
 * per-element info. The constructor reads the object, info and value attributes of the given graph
 * and fills node and edge info, label values and bend values; copies and new elements later add
 * their own entries through the setters. findNode and findEdge go from an outside object to its
 * element, getNodeByKey and getEdgeByKey use keys registered separately, and elementValues records
 * the value each created element was given. createNode and createEdge work on the graph passed to
 * setGraph, so setGraph must be called before them.
 */
package app.graph.layout.mapping;

import java.util.HashMap;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.DefaultGraph;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;
import app.layout2.Vertex;

public class GraphDataMappings implements MappingProvider {
	private LayoutGraph graph;

	/**
	 * Value given to a node or edge made through createNode or createEdge; it may itself be
	 * another created element.
	 */
	private HashMap elementValues;//Node,Arc -> Object

	private IntMap nodeInfos;

	private HashMap faceValues;//GraphSource -> ValueSource

	/**
	 * Outside object to arc, filled from the edge object attribute; nodeByObject is the node
	 * counterpart.
	 */
	private HashMap edgeByObject;

	private HashMap nodeByObject;

	private HashMap nodeValues;//Vertex -> ValueProvider

	/**
	 * Filled only by mapNodeKey and mapEdgeKey, separate from the object tables.
	 */
	private HashMap objectToNode;

	private HashMap objectToEdge;

	private CapacityMap edgeInfos;

	private PathList owner;

	GraphDataMappings(LayoutGraph graph,PathList list) {
		this.owner = list;
		elementValues = new HashMap();
		nodeInfos = IntMaps.newMap();
		faceValues = new HashMap();
		nodeByObject = new HashMap();
		objectToNode = new HashMap();
		objectToEdge = new HashMap();
		// The group lookup is needed only while node infos are built and is released right after
		// the node loop.
		GroupingTree trees = new GroupingTree(graph);
		Attributes nodeObjects = graph.getAttribute(PathList.NODE_OBJECT_KEY);
		Attributes faceValueMap = graph.getAttribute(PathList.FACE_VALUE_KEY);
		Attributes nodeInfoMap = graph.getAttribute(PathList.NODE_INFO_KEY);
		for (NodeIterator it = graph.getNodes(); it.hasCurrent(); it.next()) {
			Node node = it.getFirst();
			// If two nodes carry the same object, only the later one stays in nodeByObject.
			Object object = nodeObjects.get(node);
			nodeByObject.put(object, node);
			Object obj = nodeInfoMap == null ? null : nodeInfoMap.get(node);
			this.setNodeInfo(node,
					new RouteNode(node,object,trees.groupOf(node), obj,this));
			GraphSource[] faces = graph.childNodesOf(node);
			for (int i = 0; i < faces.length; ++i) {
				this.setFaceValue(faces[i],
						new ValueHolder(faces[i], faceValueMap.get(faces[i])));
			}
		}
		trees.release();
		// Edge info, bend values and the edge object table are made only now; setEdgeInfo and
		// setNodeValue skip their work while their table is still null.
		edgeInfos = IntMaps.newMapView();
		nodeValues = new HashMap();
		edgeByObject = new HashMap();
		Attributes edgeObjects = graph.getAttribute(PathList.EDGE_OBJECT_KEY);
		Attributes nodeValueMap = graph.getAttribute(PathList.EDGE_VALUE_KEY);
		for (ArcIterator it = graph.getEdges(); it.hasCurrent(); it.next()) {
			Arc arc = it.getNode();
			Object obj = edgeObjects.get(arc);
			edgeByObject.put(obj, arc);
			// Edges of the input graph start with kind 0 and no target key.
			setEdgeInfo(arc, new EdgeValue(arc, obj, (byte) 0, this));
			Vertex[] nodes = graph.edgeArrayOf(arc);
			for (int i = 0; i < nodes.length; ++i) {
				setNodeValue(nodes[i], new NodeValue(nodes[i], nodeValueMap
						.get(nodes[i])));
			}
		}
	}
	public Arc createEdge(Node origin, Node arc, Object value) {
		Arc edge = getGraph().newEdge(origin, arc);
		// A null value leaves the new element without an entry in elementValues.
		if(value!=null)
		putEdgeValue(edge, value);
		return edge;
	}
	public Node createNode(Object value){
		Node newnode = getGraph().newNode();
		if(value!=null)
		putNodeValue(newnode, value);
		return newnode;
	}
	public void addElement(GraphSource source, Node node) {
		// Child lists are changed only for a DefaultGraph; for any other graph the call does
		// nothing. The array is rebuilt one slot longer with source at the end.
		if (node.getGraph() instanceof DefaultGraph) {
			GraphSource[] elements = ((DefaultGraph) node.getGraph())
					.getChildNodes(node);
			GraphSource[] values = null;
			values = new GraphSource[elements.length + 1];
			System.arraycopy(elements, 0, values, 0, elements.length);
			values[elements.length] = source;
			((DefaultGraph) node.getGraph()).setElements(node, values);
		}
	}
	public void addMember(Vertex vertex, Arc arc) {
		if (arc.getGraph() instanceof DefaultGraph) {
			Vertex[] elements = ((DefaultGraph) arc.getGraph()).getMembers(arc);
			Vertex[] values = null;
			values = new Vertex[elements.length + 1];
			System.arraycopy(elements, 0, values, 0, elements.length);
			values[elements.length] = vertex;
			((DefaultGraph) arc.getGraph()).setMembers(arc, values);
		}
	}
	public boolean removeElement(GraphSource source, Node node) {
		// Keeps every element not equal to source, so duplicates go too; the result is true if at
		// least one was dropped, and false for other graph types.
		boolean res = false;
		if (node.getGraph() instanceof DefaultGraph) {
			GraphSource[] elements = ((DefaultGraph) node.getGraph())
					.getChildNodes(node);
			GraphSource[] ges = null;
			EdgeList list = new EdgeList();
			for (int i = 0; i < elements.length; ++i) {
				boolean b = elements[i].equals(source);
				if (!b) {
					list.add(elements[i]);
				} else {
					res = true;
				}
			}
			ges = new GraphSource[list.size()];
			int index = 0;
			for (PathIterator iter = list.newCursor(); iter.hasCurrent(); iter
					.next())
				ges[index++] = (GraphSource) iter.getCurrent();
			((DefaultGraph) node.getGraph()).setElements(node, ges);
		}
		return res;
	}
	public boolean removeMember(Vertex member, Arc arc) {
		boolean res = false;
		if (arc.getGraph() instanceof DefaultGraph) {
			Vertex[] elements = ((DefaultGraph) arc.getGraph()).getMembers(arc);
			Vertex[] ges = null;
			EdgeList list = new EdgeList();
			for (int i = 0; i < elements.length; ++i) {
				boolean b = elements[i].equals(member);
				if (!b) {
					list.add(elements[i]);
				} else {
					res = true;
				}
			}
			ges = new Vertex[list.size()];
			int index = 0;
			for (PathIterator iter = list.newCursor(); iter.hasCurrent(); iter
					.next())
				ges[index++] = (Vertex) iter.getCurrent();
			((DefaultGraph) arc.getGraph()).setMembers(arc, ges);
		}
		return res;
	}
	void putNodeValue(Node node, Object value) {
		// When value is not an outside object but an element that has a value of its own, the call
		// repeats with that value. Example: n1 was made with "A" and n2 is given n1; findNode(n1)
		// is null, "A" is stored for n1, so putNodeValue(n2, "A") stores "A" for n2 and stops. If
		// value has no stored value either, the node registered under it as a key is linked to
		// node.
		elementValues.put(node, value);
		if (findNode(value) == null) {
			if (getElementValue(value) != null)
				putNodeValue(node, getElementValue(value));
			else
				PathList.associate(getNodeByKey(value), node);
		}
	}
	void putEdgeValue(Arc edge, Object value) {
		elementValues.put(edge, value);
		// Same chain-following as putNodeValue, applied to edges.
		if (findEdge(value) == null) {
			if (getElementValue(value) != null)
				putEdgeValue(edge,getElementValue(value));
			else
				PathList.associate(getEdgeByKey(value), edge);
		}
	}
	Object getElementValue(Object key) {
		return elementValues.get(key);
	}
	public LayoutGraph getGraph() {
		return this.graph;
	}
	public PathList getOwner() {
		return owner;
	}
	void setGraph(LayoutGraph graph) {
		this.graph = graph;
	}
	void mapNodeKey(Node key, Object value) {
		objectToNode.put(value, key);
	}
	void mapEdgeKey(Arc key, Object value) {
		objectToEdge.put(value, key);
	}
	public Node getNodeByKey(Object value) {
		return (Node) objectToNode.get(value);
	}
	public Arc getEdgeByKey(Object value) {
		return (Arc) objectToEdge.get(value);
	}
	Object getNodeInfoValue(Node node) {
		// A null node or one without info gives null.
		if (node == null)
			return null;
		NodeInfo info = getNodeInfo(node);
		return info == null ? null : info.getValue();
	}
	public Node findNode(Object object) {
		if (object == null)
			return null;
		return (Node) nodeByObject.get(object);
	}
	public Arc findEdge(Object object) {
		if (object == null)
			return null;
		return (Arc) edgeByObject.get(object);
	}
	public ValueProvider getNodeValue(Vertex vertex) {
		// These lookups return null while their table is unset instead of failing.
		return this.nodeValues == null ? null : (ValueProvider) nodeValues
				.get(vertex);
	}
	public ValueSource getFaceValue(GraphSource source) {
		return this.faceValues == null ? null : (ValueSource) faceValues
				.get(source);
	}
	void setFaceValue(GraphSource source, ValueSource src) {
		if (faceValues != null) {
			faceValues.put(source, src);
		}
	}
	void setNodeValue(Vertex vertex, ValueProvider provider) {
		if (nodeValues != null) {
			nodeValues.put(vertex, provider);
		}
	}
	void setEdgeInfo(Arc arc,EdgeInfo c){
		if(this.edgeInfos!=null){
			edgeInfos.set(arc, c);
		}
	}
	void setNodeInfo(Node node,NodeInfo c){
		if(this.nodeInfos!=null){
			nodeInfos.set(node, c);
		}
	}
	public NodeInfo getNodeInfo(Node node){
		return this.nodeInfos== null ? null:(NodeInfo)nodeInfos.get(node);
	}
	public EdgeInfo getEdgeInfo(Arc arc){
		return this.edgeInfos== null ? null:(EdgeInfo)edgeInfos.get(arc);
	}
}
