/*
 * Builds the extra nodes and edges that the mapping layer adds to a layout graph, creating each
 * through GraphDataMappings so values and lookups stay registered. New nodes get a fixed size
 * chosen by kind. Where a source node with labels is given, the new node also gets clones of those
 * labels, re-centred on it, and is grown to fit them. New edges take their direction from an
 * existing node or edge found by key, and edge info is copied from that edge.
 */
package app.graph.layout.mapping;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LayoutGraph;
import app.layout2.NodeLabel;
import app.layout2.NodeLayout;
import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.geom.DoubleRect;
import app.geom.Rect;

public class DefaultNodePlacer implements EdgeFactory {
	private static final Bounds largeSize = new Bounds(40d, 30d);
	private static final Bounds mediumSize = new Bounds(40d, 30d);
	private static final Bounds smallSize = new Bounds(40d, 30d);
	/**
	 * Padding placed around the largest label when placeLabels grows a node: 5 on each side adds
	 * 10 to both width and height.
	 */
	private static final DoubleInsets defaultInsets = new DoubleInsets(5d, 5d,
			5d, 5d);
	public Arc createEdgeWithFlag(GraphDataMappings mappings,
			Node homeNode, Node pod, Object progress, boolean forward) {
		// forward chooses the direction: true runs homeNode to pod, false pod to homeNode; the
		// edge info is copied from the edge registered for progress.
		Arc arc = forward
				? mappings.createEdge(homeNode, pod,progress)
				: mappings.createEdge(pod, homeNode,progress);
		PathList.copyEdgeInfo(mappings.findEdge(progress), arc,mappings);
		return arc;
	}
	public Node createRouteNode(GraphDataMappings mappings, EdgeList danglingTails,
			Object description) {
		// The node gets no value of its own; its labels are cloned from the node registered for
		// description.
		Node node = mappings.createNode(null);
		Bounds bounds = this.sizeFor(mappings, description,
				NodeInfo.KIND_LABEL);
		mappings.getGraph().setNodeLocationBySize(node, bounds);
		placeLabels(mappings.findNode(description), node, mappings, true);
		return node;
	}
	public Node createDummyNode(GraphDataMappings mappings, Object value) {
		Node routing = mappings.createNode(null);
		Bounds bounds = this.sizeFor(mappings, value,
				NodeInfo.KIND_EDGE);
		mappings.getGraph().setNodeLocationBySize(routing, bounds);
		return routing;
	}
	public Node createNode(GraphDataMappings mappings, Object value) {
		Node routing = mappings.createNode(value);
		Bounds bounds = this.sizeFor(mappings, value,
				NodeInfo.KIND_GROUP);
		mappings.getGraph().setNodeLocationBySize(routing, bounds);
		placeLabels(mappings.findNode(value), routing, mappings, true);
		return routing;
	}
	public Arc createEdge(GraphDataMappings mappings, Node source,
			Node target,Object mergePoint) {
		// A key registered through mapNodeKey wins and the object table is the fallback; one of
		// them must yield a node. If that node already has outgoing arcs, the new edge runs target
		// to source, otherwise source to target.
		Node keyedNode = mappings.getNodeByKey(mergePoint);
		if(keyedNode==null)
		keyedNode = mappings.findNode(mergePoint);
		return keyedNode.getOutDegree() > 0
				? mappings.createEdge(target, source, null)
				: mappings.createEdge(source, target, null);
	}
	public Arc createEdgeWithPayload(GraphDataMappings mappings,
			Node source, Node destination, Object driver, Object vehicle) {
		Arc flag = mappings.getEdgeByKey(driver);
		if(flag==null)
		flag = mappings.findEdge(driver);
		// Keeps the orientation of the found edge: if it ends at destination the new edge does
		// too, otherwise it runs from destination to source.
		Arc splitArc = flag.getTarget() == destination
				? mappings.createEdge(source, destination,driver)
				: mappings.createEdge(destination, source, driver);
		PathList.copyEdgeInfo(flag,splitArc,mappings);
		return splitArc;
	}
	protected Bounds sizeFor(GraphDataMappings mappings, Object object,
			byte kind) {
		if(kind == NodeInfo.KIND_LABEL)
			return largeSize;
		if(kind == NodeInfo.KIND_EDGE)
            return mediumSize;
		if(kind == NodeInfo.KIND_GROUP)
            return smallSize;
		return new Bounds(30d,30d);
	}
	static void placeLabels(Node oldNode, Node newNode,
			GraphDataMappings mappings, boolean resize) {
		// Labels are read from the old node's graph; a node without labels leaves the new node
		// untouched.
		GraphSource[] elements = ((LayoutGraph) oldNode.getGraph())
				.childNodesOf(oldNode);
		if(elements==null||elements.length==0)
			return;
		if (resize) {
			double max = 0d;
			double min = 0d;
			for (int i = 0; i < elements.length; ++i) {
				Rect bounds = elements[i].getLabelBounds();
				max = Math.max(max, bounds.getWidth());
				min = Math.max(min, bounds.getHeight());
				if (PathList.enabled)
					break;
			}
			LayoutGraph graph = (LayoutGraph) newNode.getGraph();
			Bounds size = graph.getNodeSize(newNode);
			// The node never shrinks: with a widest label of 32, a tallest of 12 and a 40 by 30
			// node, this passes max(40, 42) = 42 and max(30, 22) = 30.
			graph.setNodeLocation(newNode,
					Math.max(size.width, max + defaultInsets.left
							+ defaultInsets.right),
					Math.max(size.height, min + defaultInsets.top
							+ defaultInsets.bottom));
		}
		NodeLayout box = ((LayoutGraph) newNode.getGraph())
				.nodeBoxOf(newNode);
		for (int i = 0; i < elements.length; ++i) {
			GraphSource label = cloneFaceWithValue(elements[i], newNode, mappings);
			DoubleRect node = elements[i].getLabelModel();
			// Centres the original label rect on the new node's box, then lets the clone's label
			// model turn that position into its own parameter and bounds.
			node.setLocation(box.getX() + box.getWidth() * 0.5d, box.getY()
					+ box.getHeight() * 0.5d);
			LabelModel model = label.getOutline();
			Object value = model.toLabelValue(node, box);
			DoubleRect bounds = model.createLabelBounds(node.getSize(), box,
					value);
			label.setUserData(value);
			label.getLabelModel().setFrame(bounds);
			if (PathList.enabled)
				break;
		}
	}
	static GraphSource cloneFaceWithValue(GraphSource element,
			Node newNode, GraphDataMappings mappings) {
		// The clone takes the element's label model, text and outline strategy; a face value is
		// re-wrapped only if the element had one, and the clone is attached to newNode through
		// addElement.
		NodeLabel label = new NodeLabel();
		label.setLabelModel(element.getLabelModel());
		label.setText(element.getText());
		label.setStrategy(element.getOutline());
		ValueSource value = mappings.getFaceValue(element);
		if (value != null)
			mappings.setFaceValue(label,new ValueHolder(label,value));
		mappings.addElement(label,newNode);
		return label;
	}
}
