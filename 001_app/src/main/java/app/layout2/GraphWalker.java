package app.layout2;

import app.graph.Arc;
import app.graph.Node;

/**
 * The label registry of a {@link GraphModelBuilder}: it keeps the label arrays in the builder's
 * port maps, and the owner of each label in its reverse maps.
 */
class GraphWalker extends LabelLayoutRegistry {
    private final GraphModelBuilder builder;

    GraphWalker(GraphModelBuilder builder) {
        this.builder = builder;
    }

    public LayoutGraph getLayoutGraph() {
        return builder;
    }

    public void setNodeLayout(Node owner, GraphSource label) {
        if (GraphModelBuilder.portNodesOf(builder).containsKey(label))
            throw new IllegalArgumentException("NodeLabelLayout already added!");
        GraphSource[] labels = getNodeLabels(builder, owner);
        GraphSource[] newLabels = new GraphSource[labels.length + 1];
        System.arraycopy(labels, 0, newLabels, 0, labels.length);
        newLabels[labels.length] = label;
        GraphModelBuilder.portNodesOf(builder).put(label, owner);
        setNodeLabels(builder, owner, newLabels);
    }

    public void setEdgeLayout(Arc owner, Vertex label) {
        if (GraphModelBuilder.edgePortEdgesOf(builder).containsKey(label))
            throw new IllegalArgumentException("EdgeLabelLayout already added!");
        Vertex[] labels = getEdgeLabels(builder, owner);
        Vertex[] newLabels = new Vertex[labels.length + 1];
        System.arraycopy(labels, 0, newLabels, 0, labels.length);
        newLabels[labels.length] = label;
        GraphModelBuilder.edgePortEdgesOf(builder).put(label, owner);
        setEdgeLabels(builder, owner, newLabels);
    }

    void setNodeLabels(LayoutGraph g, Node node, GraphSource[] labels) {
        GraphModelBuilder.nodePortsOf(builder).set(node, labels);
    }

    GraphSource[] getNodeLabels(LayoutGraph g, Node node) {
        return builder.getChildNodes(node);
    }

    void unlinkNodeLabel(LayoutGraph g, GraphSource label) {
        GraphModelBuilder.portNodesOf(builder).remove(label);
    }

    void setEdgeLabels(LayoutGraph g, Arc edge, Vertex[] labels) {
        GraphModelBuilder.edgePortsOf(builder).set(edge, labels);
    }

    Vertex[] getEdgeLabels(LayoutGraph g, Arc edge) {
        return builder.getEdgeArray(edge);
    }

    void unlinkEdgeLabel(LayoutGraph g, Vertex label) {
        GraphModelBuilder.edgePortEdgesOf(builder).remove(label);
    }
}
