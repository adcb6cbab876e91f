/*
 * Flags each visited arc whose source lies in a higher layer than its target by setting its entry
 * in reversedEdges to true.
 */
package app.layout2;

import app.graph.Arc;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.Node;
import app.partition.EdgeVisitor;

class BackEdgeReverser extends EdgeVisitor {
    private final IntMap layerId;
    private final DataAccessor reversedEdges;

    BackEdgeReverser(IntMap layerId, DataAccessor reversedEdges) {
        this.layerId = layerId;
        this.reversedEdges = reversedEdges;
    }

    protected void visit(Arc arc, Node origin, boolean forward) {
        int layerId0 = layerId.getInt(arc.getSource());
        int layerId1 = layerId.getInt(arc.getTarget());
        // The comparison is strict: an arc from layer 3 to layer 1 is flagged, but one from 2 to 2
        // is not. Flags are only ever set here, never cleared.
        if (layerId0 > layerId1) {
            reversedEdges.setBool(arc, true);
        }
    }
}
