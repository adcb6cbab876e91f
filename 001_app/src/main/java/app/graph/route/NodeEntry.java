/*
 * Pairs a layout slot key with its edge data; both are set in the constructor and only read
 * afterwards through package-private getters.
 */
package app.graph.route;

import app.layout2.LayoutSlot;

class NodeEntry {
    /** The key.
     */
    private LayoutSlot key;
    /** The corresponding node.
     */
    private EdgeData node;

    NodeEntry(LayoutSlot key, EdgeData node) {
        this.key = key;
        this.node = node;
    }

    LayoutSlot getKey() {
        return this.key;
    }

    EdgeData getNode() {
        return this.node;
    }
}
