/*
 * Pairs a node with its own new empty Bundle and IntMap; the static accessors return those same
 * instances, so changes made through them stay in the record.
 */
package app.partition;

import app.config.IntMaps;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;

class NodeRecord {
    private Node node;
    private Bundle list;
    private IntMap map;

    public NodeRecord(Node node) {
        this.node = node;
        this.list = new Bundle();
        this.map = IntMaps.newMap();
    }

    static Bundle listOf(NodeRecord r) { return r.list; }
    static IntMap mapOf(NodeRecord r) { return r.map; }
    static Node nodeOf(NodeRecord r) { return r.node; }
}
