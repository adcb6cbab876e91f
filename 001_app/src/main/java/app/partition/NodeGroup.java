/*
 * Pairs a Bundle of nodes with an integer level; package code works through the static helpers,
 * which forward to the private members. copyOf builds a new Bundle holding the same nodes and
 * level, so later additions to either group stay separate. nodesOf and the tagged constructor
 * share the Bundle object itself with the caller, so changes made through either side are seen by
 * both.
 */
package app.partition;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;

class NodeGroup {
    private Bundle nodes;
    private int level;

    private NodeGroup() {
        this.nodes = new Bundle();
        this.level = 0;
    }

    private NodeGroup(Bundle n, int l) {
        this.nodes = n;
        this.level = l;
    }

    private NodeGroup copy() {
        boolean singlePass = Flags.SINGLE_PASS;
        // The copy gets its own Bundle but refers to the same Node objects.
        NodeGroup ng2 = new NodeGroup();
        ng2.level = this.level;
        NodeIterator iter = getNodes().newCursor();
        if (true) {
            while (true) {
                if (iter.hasNext()) {
                    Node a = iter.node();
                    if (singlePass) {
                        break;
                    }
                    ng2.addNode(a);
                    iter.advance();
                    if (singlePass) {
                        break;
                    }
                    continue;
                }
                break;
            }
        }
        return ng2;
    }

    public Bundle getNodes() {
        return this.nodes;
    }

    private void addAll(NodeGroup g2) {
        boolean singlePass = Flags.SINGLE_PASS;
        // Nodes are appended in the source's cursor order; the source group is not modified.
        NodeIterator iter = g2.nodes.newCursor();
        if (true) {
            while (true) {
                if (iter.hasNext()) {
                    Node a = iter.node();
                    this.nodes.add(a);
                    iter.advance();
                    if (!singlePass)
                        continue;
                }
                break;
            }
        }
    }

    private void addNode(Node a) {
        this.nodes.add(a);
    }

    NodeGroup(Bundle nodes, int level, AccessToken tag) {
        this(nodes, level);
    }

    /**
     * Returns the level just set, so the call can be used as an expression.
     */
    static int setLevel(NodeGroup group, int level) {
        return group.level = level;
    }

    static NodeGroup copyOf(NodeGroup group) {
        return group.copy();
    }

    static void addAll(NodeGroup target, NodeGroup source) {
        target.addAll(source);
    }

    /**
     * Returns the live Bundle, not a copy, just as getNodes does.
     */
    static Bundle nodesOf(NodeGroup group) {
        return group.nodes;
    }
}
