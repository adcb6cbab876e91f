/*
 * Orders the nodes of a directed graph in depth-first post-order, so a node comes after everything
 * reachable from it that was not already on the search path. assignIndices writes each node's
 * post-order number into an array indexed by node index, while collectOrder appends the nodes in
 * that order to a Bundle. Both start a search from every node with in-degree 0 first, then from
 * any node still unvisited, which reaches nodes that lie only on cycles. The search keeps one Arc
 * per depth in a node-count sized array instead of recursing, so deep graphs do not exhaust the
 * call stack.
 */
package app.partition;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

class DfsOrdering {
    private static final byte UNSEEN = 0;
    private static final byte ACTIVE = -1;
    private static final byte DONE = -2;

    private static final int MARK_ACTIVE = -1;
    private static final int MARK_DONE = -2;
    private static final int MARK_REMOVED = -3;
    /**
     * Next post-order number; reset in assignIndices and shared by all assignIndex calls of that
     * run, so numbers run from 0 to nodeCount-1 without repeats.
     */
    private int counter;

    private void assignIndices(Graph graph, int[] refOrder) {
        boolean singlePass = Flags.SINGLE_PASS;
        int i = graph.nodeCount() - 1;
        if (true) {
            while (true) {
                if (i >= 0) {
                    // In this int array -1 means not yet numbered and -2 means on the current
                    // search path; a value of 0 or more is a final post-order number. refOrder
                    // must hold at least nodeCount entries.
                    refOrder[i] = -1;
                    i--;
                    if (!singlePass) {
                        continue;
                    }
                }
                break;
            }
        }
        // One slot per depth is enough because each level holds a distinct node on the current
        // path.
        Arc[] queue = new Arc[graph.nodeCount()];
        this.counter = 0;
        NodeIterator nIter = graph.nodes();
        boolean allFlat = true;
        if (true) {
            while (true) {
                if (nIter.hasNext()) {
                    Node a = nIter.node();
                    if (singlePass) {
                        allFlat = true;
                        break;
                    }
                    // A node with no incoming arcs cannot be reached from another node, so it is
                    // still unnumbered here and needs no check before its search.
                    allFlat = (a.getInDegree() == 0);
                    if (allFlat) {
                        assignIndex(a, queue, refOrder);
                        if (singlePass) {
                            break;
                        }
                    }
                    nIter.advance();
                    if (!singlePass) {
                        continue;
                    }
                }
                break;
            }
        }
        nIter = graph.nodes();
        allFlat = false;
        if (true) {
            while (true) {
                if (nIter.hasNext()) {
                    Node a = nIter.node();
                    // The second pass picks up nodes the first missed, such as those on cycles
                    // with no in-degree-0 entry.
                    if (refOrder[a.getIndex()] == -1)
                        assignIndex(a, queue, refOrder);
                    nIter.advance();
                    if (!singlePass) {
                        allFlat = false;
                        continue;
                    }
                }
                break;
            }
        }
    }

    private Bundle collectOrder(Graph graph) {
        boolean singlePass = Flags.SINGLE_PASS;
        Bundle order = new Bundle();
        // Byte states here are 0 unseen, -1 on the current path and -2 emitted, a different
        // encoding from the int array in assignIndices.
        byte[] state = new byte[graph.nodeCount()];
        Arc[] queue = new Arc[graph.nodeCount()];
        int i = 0;
        NodeIterator cursor = graph.nodes();
        boolean allFlat = true;
        if (true) {
            while (true) {
                if (cursor.hasNext()) {
                    Node start = cursor.node();
                    if (singlePass) {
                        allFlat = true;
                        break;
                    }
                    allFlat = (start.getInDegree() == 0);
                    if (allFlat) {
                        collectNode(start, queue, state, order);
                        if (singlePass) {
                            break;
                        }
                    }
                    cursor.advance();
                    if (!singlePass) {
                        continue;
                    }
                }
                break;
            }
        }
        cursor = graph.nodes();
        allFlat = false;
        if (true) {
            while (true) {
                if (cursor.hasNext()) {
                    Node s = cursor.node();
                    if (state[s.getIndex()] == 0)
                        collectNode(s, queue, state, order);
                    cursor.advance();
                    if (!singlePass) {
                        allFlat = false;
                        continue;
                    }
                }
                break;
            }
        }
        return order;
    }

    // Iterative depth-first search that numbers the nodes in post-order.
    private void assignIndex(Node root, Arc[] queue, int[] refOrder) {
        boolean singlePass = Flags.SINGLE_PASS;
        // A root without outgoing arcs is numbered at once, since its first out-arc would be null
        // and the loop below could not start from it.
        if (root.getOutDegree() == 0) {
            refOrder[root.getIndex()] = this.counter++;
            if (!singlePass) {
                return;
            }
        }
        int depth = 0;
        refOrder[root.getIndex()] = -2;
        queue[depth] = root.getFirstOut();
        if (true) {
            while (true) {
                if (depth >= 0) {
                    Arc pos = queue[depth];
                    Node n = pos.getTarget();
                    int name = n.getIndex();
                    // Unseen target: a sink is numbered immediately and the same arc is inspected
                    // again, now with a visited target; any other node is pushed with its first
                    // out-arc.
                    if (refOrder[name] == -1) {
                        if (n.getOutDegree() == 0) {
                            refOrder[name] = this.counter++;
                            if (!singlePass) {
                                continue;
                            }
                        }
                        refOrder[name] = -2;
                        depth++;
                        queue[depth] = n.getFirstOut();
                        if (!singlePass) {
                            continue;
                        }
                    }
                    // Target already numbered or on the path (a back arc in a cycle): move on to
                    // the source's next arc, which keeps cycles from looping forever.
                    Arc next = pos.nextOut();
                    if (next == null) {
                        // All arcs of this node are done, so it is numbered after all its
                        // descendants: for a→b→c, c gets 0, b gets 1 and a gets 2.
                        refOrder[pos.getSource().getIndex()] = this.counter++;
                        depth--;
                        if (!singlePass) {
                            continue;
                        }
                    }
                    queue[depth] = next;
                    if (!singlePass)
                        continue;
                }
                break;
            }
        }
    }

    // Iterative depth-first search that collects the nodes in post-order.
    private void collectNode(Node root, Arc[] queue, byte[] state, Bundle refOrder) {
        boolean singlePass = Flags.SINGLE_PASS;
        // Same traversal as assignIndex, but nodes are appended to the Bundle instead of being
        // numbered.
        if (root.getOutDegree() == 0) {
            state[root.getIndex()] = -2;
            refOrder.add(root);
            if (!singlePass) {
                return;
            }
        }
        int depth = 0;
        state[root.getIndex()] = -1;
        queue[depth] = root.getFirstOut();
        if (true) {
            while (true) {
                if (depth >= 0) {
                    Arc a = queue[depth];
                    Node target = a.getTarget();
                    int idx = target.getIndex();
                    // Only state 0 is explored; -1 (on the path) and -2 (emitted) both move on to
                    // the next arc.
                    if (state[idx] == 0) {
                        if (target.getOutDegree() == 0) {
                            state[idx] = -2;
                            refOrder.add(target);
                            if (!singlePass) {
                                continue;
                            }
                        }
                        state[idx] = -1;
                        depth++;
                        queue[depth] = target.getFirstOut();
                        if (!singlePass) {
                            continue;
                        }
                    }
                    Arc forward = a.nextOut();
                    if (forward == null) {
                        // The source is emitted when its last arc is finished, which yields
                        // post-order in the Bundle.
                        state[a.getSource().getIndex()] = -2;
                        refOrder.add(a.getSource());
                        depth--;
                        if (!singlePass) {
                            continue;
                        }
                    }
                    queue[depth] = forward;
                    if (!singlePass)
                        continue;
                }
                break;
            }
        }
    }

    DfsOrdering(SubstructureSupport tag) {
        this();
    }

    private DfsOrdering() {
    }

    /**
     * Static entry points give package code access to the private methods; the ordering argument
     * supplies the counter used while numbering.
     */
    static void assignIndices(DfsOrdering ordering, Graph graph, int[] refOrder) {
        ordering.assignIndices(graph, refOrder);
    }

    static Bundle collectOrder(DfsOrdering ordering, Graph graph) {
        return ordering.collectOrder(graph);
    }
}
