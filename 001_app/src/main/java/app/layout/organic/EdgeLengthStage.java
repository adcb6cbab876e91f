package app.layout.organic;

import app.graph.IntMap;

/**
 * The step that shortens the preferred lengths at nodes that lie close to others; it records the
 * nodes it changed.
 */
class EdgeLengthStage {
    private IntMap affectedNodes;

    void setAffectedNodes(IntMap affectedNodes) {
        this.affectedNodes = affectedNodes;
    }

    static IntMap getAffectedNodes(EdgeLengthStage stage) {
        return stage.affectedNodes;
    }
}
