package app.layout3;

import app.graph.Arc;

/**
 * Builds the faces of a layout graph: prepare gives every arc a linked reverse twin, so that each
 * face can run round both sides of an edge; execute traces the faces.
 */
class FaceBuilder {
    private final LayoutGraph graph;

    FaceBuilder(LayoutGraph graph) {
        this.graph = graph;
    }

    void prepare() {
        Arc[] arcs = graph.getGraph().getArcArray();
        for (int i = 0; i < arcs.length; i++)
            if (graph.getLinkedEdge(arcs[i]) == null)
                graph.splitEdge(arcs[i]);
    }

    void execute() {
        graph.buildFaces();
    }
}
