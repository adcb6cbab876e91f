package app.layout2;

import java.util.HashMap;
import java.util.Map;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Node;

/**
 * The plain layout graph: it keeps a box for every node, a path for every edge and the label
 * arrays of both in maps. A node's box starts at the origin with a size of 30 by 30, an edge's
 * path starts without bends at the centers of its nodes.
 */
public class DefaultGraph extends LayoutGraph {
    private final Map nodeLayouts = new HashMap();
    private final Map edgeLayouts = new HashMap();
    /**
     * Owner to label array, and label back to its owner, for node and edge labels.
     */
    final Map nodeLabelMap = new HashMap();
    final Map edgeLabelMap = new HashMap();
    final Map labelNodes = new HashMap();
    final Map labelEdges = new HashMap();

    public DefaultGraph() {
    }

    protected CopyFactory createRenderer() {
        return new GraphCopier();
    }

    protected LayoutContext createCache() {
        return new LabelRegistryImpl(this);
    }

    public NodeLayout getNodeBox(Node node) {
        NodeLayout layout = (NodeLayout) nodeLayouts.get(node);
        if (layout == null) {
            layout = new Bounds(0, 0, 30, 30);
            nodeLayouts.put(node, layout);
        }
        return layout;
    }

    public Polyline getEdgePoints(Arc edge) {
        Polyline layout = (Polyline) edgeLayouts.get(edge);
        if (layout == null) {
            layout = new PointList();
            edgeLayouts.put(edge, layout);
        }
        return layout;
    }

    public GraphSource[] getChildNodes(Node node) {
        GraphSource[] labels = (GraphSource[]) nodeLabelMap.get(node);
        return labels == null ? new GraphSource[0] : labels;
    }

    public Vertex[] getEdgeArray(Arc edge) {
        Vertex[] labels = (Vertex[]) edgeLabelMap.get(edge);
        return labels == null ? new Vertex[0] : labels;
    }

    /**
     * Sets the labels of the node, replacing the ones it had.
     */
    public void setElements(Node node, GraphSource[] labels) {
        GraphSource[] old = (GraphSource[]) nodeLabelMap.get(node);
        if (old != null)
            for (int i = 0; i < old.length; i++)
                labelNodes.remove(old[i]);
        nodeLabelMap.put(node, labels);
        for (int i = 0; i < labels.length; i++)
            labelNodes.put(labels[i], node);
    }

    public Vertex[] getMembers(Arc edge) {
        return getEdgeArray(edge);
    }

    /**
     * Sets the labels of the edge, replacing the ones it had.
     */
    public void setMembers(Arc edge, Vertex[] labels) {
        Vertex[] old = (Vertex[]) edgeLabelMap.get(edge);
        if (old != null)
            for (int i = 0; i < old.length; i++)
                labelEdges.remove(old[i]);
        edgeLabelMap.put(edge, labels);
        for (int i = 0; i < labels.length; i++)
            labelEdges.put(labels[i], edge);
    }

    public Node toNodeRef(GraphSource label) {
        return (Node) labelNodes.get(label);
    }

    public Arc toEdgeRef(Vertex label) {
        return (Arc) labelEdges.get(label);
    }
}
