/*
 * Splits the arcs of an embedding's graph into groups, each returned as a NodeList of arcs, in two
 * ways. groupEdges marks every arc reached from the nodes of the connected components. It puts
 * each marked arc in a group of its own and gathers the rest into one last group. splitGroups
 * numbers arcs by component through labelNodes, then visits each node flagged as an articulation
 * point. There it sorts the node's arcs into marked-outgoing, marked-incoming and unmarked by the
 * edge-mark map, and merges the components holding two of those kinds into the lowest such number.
 * Arcs are then bucketed by their final number, and setEdgeMarks must be called before splitGroups
 * meets a flagged node.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.graph.AssertionFlags;
import app.partition.GraphUtil;

public class EdgePartitioner extends RouteStage {
    /**
     * Per-arc marks read by splitGroups: a value of 1 counts as marked and any other value as
     * unmarked. Only setEdgeMarks sets it.
     */
    private CapacityMap edgeMarks;

    public EdgePartitioner(RouteMath mth) {
        super(mth);
    }

    protected NodeList[] groupEdges(OrthogonalEmbedding emb) {
        // Each branch on z ends or skips a step when AssertionFlags.enabled is set; the comments
        // in these methods follow the path with it clear.
        boolean z = AssertionFlags.enabled;
        Graph graph = emb.getGraph();
        Bundle[] components = GraphUtil.connectedComponents(graph);
        // Indexed by arc index, so every arc index must lie in 0..arcCount()-1; entries start
        // false.
        boolean[] used = new boolean[graph.arcCount()];
        int i = 0;
        EdgeList result;
        componentLoop:
        while (true) {
            if (i < components.length) {
                Bundle component = components[i];
                nodeLoop:
                while (true) {
                    result = component;
                    if (z) {
                        break componentLoop;
                    }
                    NodeIterator iterator = ((Bundle) result).newCursor();
                    while (iterator.valid()) {
                        ArcIterator cur = iterator.node().newLinkedCursor();
                        if (z) {
                            continue nodeLoop;
                        }
                        // mark every arc touching a node of this component
                        while (true) {
                            if (cur.valid()) {
                                used[cur.arc().index()] = true;
                                cur.next();
                                if (z) {
                                    break;
                                }
                                continue;
                            }
                            iterator.next();
                            break;
                        }
                        if (z) {
                            break;
                        }
                    }
                    // After a component's last node the next component is walked; once all are
                    // done the flow reaches the fresh EdgeList below, so no component bundle is
                    // returned.
                    i++;
                    if (z) {
                        break;
                    }
                    continue componentLoop;
                }
            }
            result = new EdgeList();
            break;
        }
        EdgeList result2 = result;
        // Collects every unmarked arc, in graph order, for a single trailing group.
        NodeList nodeList = new NodeList();
        ArcIterator cur2 = graph.arcs();
        int count;
        while (true) {
            if (cur2.valid()) {
                Arc arc = cur2.arc();
                count = used[arc.index()] ? 1 : 0;
                if (z) {
                    break;
                }
                // A marked arc gets a one-arc group. Example: arcs a0, a1, a2 with a0 and a2
                // marked give [a0], [a2], then [a1] as the last group.
                if (count != 0) {
                    NodeList list = new NodeList();
                    list.add(arc);
                    result2.add(list);
                    if (z) {
                        nodeList.add(arc);
                    }
                } else {
                    nodeList.add(arc);
                }
                cur2.next();
                if (!z) {
                    continue;
                }
            }
            count = nodeList.size();
            break;
        }
        // The trailing group is added only when non-empty, so a graph with no arcs yields an empty
        // array and one with every arc marked yields only singletons.
        if (count > 0) {
            result2.add(nodeList);
        }
        return (NodeList[]) result2.toArray(new NodeList[result2.size()]);
    }

    protected NodeList[] splitGroups(OrthogonalEmbedding emb) {
        boolean z = AssertionFlags.enabled;
        Graph graph = emb.getGraph();
        // Holds the per-node articulation flag that labelNodes writes and getBool reads.
        IntMap distances = graph.newIntMap();
        // Component number of each arc; rewritten when components merge, then used as the bucket
        // index.
        CapacityMap keys = graph.newCapacityMap();
        // numMarks is at least 1 and exceeds every key, so it sizes the label arrays and the
        // buckets.
        int numMarks = labelNodes(graph, keys, distances);
        NodeIterator iterator = graph.nodes();
        // Each pass handles one node; the break after iterator.next() returns here to test
        // validity again.
        while (true) {
            boolean valid = iterator.valid();
            scan:
            while (true) {
                int count;
                if (valid) {
                    Node node = iterator.node();
                    // Only articulation nodes are examined; any other node just advances.
                    count = distances.getBool(node) ? 1 : 0;
                    if (!z) {
                        if (count != 0) {
                            // Indexed by component number: lab1 notes a marked arc whose source is
                            // another node, lab2 a marked arc leaving this node, lab3 an unmarked
                            // arc.
                            boolean[] lab1 = new boolean[numMarks];
                            boolean[] lab2 = new boolean[numMarks];
                            boolean[] lab3 = new boolean[numMarks];
                            ArcIterator iter = node.newLinkedCursor();
                            int mark;
                            while (true) {
                                if (iter.valid()) {
                                    Arc arc = iter.arc();
                                    int n = keys.getInt(arc);
                                    mark = edgeMarks.getInt(arc);
                                    if (z) {
                                        break;
                                    }
                                    sourceCheck:
                                    {
                                        // A marked self-loop at this node has it as source, so it
                                        // counts as leaving.
                                        if (mark == 1) {
                                            if (arc.source() == node) {
                                                lab2[n] = true;
                                                if (!z) {
                                                    break sourceCheck;
                                                }
                                            }
                                            lab1[n] = true;
                                            if (z) {
                                                lab3[n] = true;
                                            }
                                        } else {
                                            lab3[n] = true;
                                        }
                                    }
                                    iter.next();
                                    if (!z) {
                                        continue;
                                    }
                                }
                                // Reset to -1 so it starts the search below as the value for no
                                // match.
                                mark = -1;
                                break;
                            }
                            int target = mark;
                            int t = 0;
                            int first;
                            // find the first label shared by two kinds of arcs
                            while (true) {
                                found:
                                {
                                    if (t < numMarks) {
                                        first = lab1[t] ? 1 : 0;
                                        if (z) {
                                            break;
                                        }
                                        // A component qualifies when at least two of the three
                                        // kinds meet it at this node; the lowest qualifying number
                                        // becomes target and ends the search.
                                        if (first != 0 && lab2[t] || lab2[t] && lab3[t] || lab1[t] && lab3[t]) {
                                            if (target >= 0) {
                                                break found;
                                            }
                                            target = t;
                                            if (!z) {
                                                break found;
                                            }
                                        }
                                        t++;
                                        if (!z) {
                                            continue;
                                        }
                                    }
                                }
                                first = target;
                                break;
                            }
                            // A target of -1 means no overlap was found, so nothing is merged.
                            if (first >= 0) {
                                // Every arc in the graph whose component qualified here is rekeyed
                                // to target. Example: components 1 and 3 qualify, so all arcs
                                // keyed 3 become 1, while a component with only one kind keeps its
                                // number. Later nodes see the updated keys.
                                ArcIterator iter2 = graph.arcs();
                                do {
                                    if (!iter2.valid()) {
                                        break;
                                    }
                                    int n2 = keys.getInt(iter2.arc());
                                    valid = lab1[n2];
                                    if (z) {
                                        continue scan;
                                    }
                                    if (valid && lab2[n2] || lab2[n2] && lab3[n2] || lab1[n2] && lab3[n2]) {
                                        keys.set(iter2.arc(), target);
                                    }
                                    iter2.next();
                                } while (!z);
                            }
                        }
                        iterator.next();
                        if (!z) {
                            break;
                        }
                        count = numMarks;
                    }
                } else {
                    // Merging only moves keys to an existing lower number, so numMarks buckets
                    // still cover every key.
                    count = numMarks;
                }
                NodeList[] nodeListArr = new NodeList[count];
                ArcIterator iter3 = graph.arcs();
                EdgeList list;
                while (true) {
                    if (iter3.valid()) {
                        int i = keys.getInt(iter3.arc());
                        list = nodeListArr[i];
                        if (z) {
                            break;
                        }
                        if (list == null) {
                            // Buckets are created on first use, so numbers emptied by merging stay
                            // null.
                            nodeListArr[i] = new NodeList();
                        }
                        nodeListArr[i].add(iter3.arc());
                        iter3.next();
                        if (!z) {
                            continue;
                        }
                    }
                    list = new EdgeList();
                    break;
                }
                EdgeList result = list;
                int j = 0;
                EdgeList last;
                // Non-null buckets are appended in ascending key order. Example: keys a→0, b→2,
                // c→0 with numMarks 3 give [a, c] then [b].
                while (true) {
                    if (j < numMarks) {
                        last = nodeListArr[j];
                        if (z) {
                            break;
                        }
                        if (last != null) {
                            result.add(nodeListArr[j]);
                        }
                        j++;
                        if (!z) {
                            continue;
                        }
                    }
                    // Both maps are released only after the buckets have been built from keys.
                    graph.disposeMap(distances);
                    graph.disposeMap(keys);
                    last = result;
                    break;
                }
                return (NodeList[]) last.toArray(new NodeList[result.size()]);
            }
        }
    }

    /**
     * Does nothing with its argument; splitGroups takes its numbering from labelNodes.
     */
    public void setLabels(CapacityMap labels) {
    }

    public void setEdgeMarks(CapacityMap edgeMarks2) {
        this.edgeMarks = edgeMarks2;
    }

    public Node getLeftEdge() {
        return null;
    }

    public Node getRightEdge() {
        return null;
    }

    /**
     * Numbers the biconnected components into the arc map (a self-loop joins component 0) and
     * flags the articulation points (nodes with arcs of two components) in the node map; returns
     * the number of components (at least 1).
     */
    private static int labelNodes(Graph graph, CapacityMap keys, IntMap articulation) {
        // count is the component total reported by GraphUtil.fill.
        int count = GraphUtil.fill(graph, keys);
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (keys.getInt(c.getNode()) < 0)
                keys.setInt(c.getNode(), 0);
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node v = c.getFirst();
            int first = -1;
            boolean cut = false;
            // Stops at the first arc whose key differs from the first one; a node with no arcs, or
            // with arcs of one component, stays unflagged.
            for (ArcIterator a = v.newLinkedCursor(); a.hasCurrent() && !cut; a.next()) {
                int k = keys.getInt(a.getNode());
                if (first < 0)
                    first = k;
                else if (k != first)
                    cut = true;
            }
            articulation.setBool(v, cut);
        }
        // Arcs were keyed 0 above even if no component was counted, so at least one slot is
        // needed.
        return Math.max(1, count);
    }
}
