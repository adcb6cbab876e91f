package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;
import app.layout3.OrthogonalEmbedding;

/**
 * Keeps the arc marks of the upward planarization on the arcs when the embedding splits or joins
 * edges: every piece of a split arc (and its twin) gets the marks of the arc, a joined arc those
 * of the first piece. The maps left null are skipped; the vertex marks are not the arcs' and stay.
 */
class FlagPropagator implements LayoutStep {
    private final OrthogonalEmbedding embedding;
    private final CapacityMap[] maps;
    private final CapacityMap vertexMarks;

    FlagPropagator(OrthogonalEmbedding embedding, CapacityMap edgeMarks, CapacityMap faceMarks, CapacityMap mapping,
            CapacityMap edgeFlags, CapacityMap vertexMarks) {
        this.embedding = embedding;
        this.maps = new CapacityMap[] {edgeMarks, faceMarks, mapping, edgeFlags};
        this.vertexMarks = vertexMarks;
    }

    public void propagateForward(Arc arc, Arc[] path) {
        for (int m = 0; m < maps.length; m++)
            if (maps[m] != null) {
                Object value = maps[m].get(arc);
                for (int i = 0; i < path.length; i++)
                    maps[m].set(path[i], value);
            }
    }

    public void propagateBackward(Arc[] path, Arc arc) {
        if (path.length == 0)
            return;
        for (int m = 0; m < maps.length; m++)
            if (maps[m] != null)
                maps[m].set(arc, maps[m].get(path[0]));
    }

    public void swapEdgeType(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite) {
    }

    public void onEdgeSwap(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite) {
    }

    CapacityMap getVertexMarks() {
        return vertexMarks;
    }

    OrthogonalEmbedding getEmbedding() {
        return embedding;
    }
}
