/*
 * Produces a node order for a graph. createCursor stores the graph in the shared field, gathers
 * leaf and isolated items according to the split flags, and calls buildCore. That method
 * repeatedly takes the node in the highest degree bucket, links its neighbors with existing or new
 * edges and removes it until three nodes remain. The cycle found in what is left seeds the order;
 * created edges are then deleted, hidden ones restored, and relabel threads the missing nodes into
 * that ring beside neighbors already placed. The helper methods read the graph field, so they need
 * createCursor to have set it.
 */
package graph.layout.labels;

import app.partition.CursorFactory;
import graph.algo.CycleFinder;
import app.partition.GraphUtil;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.config.RouteBuilder;
import collections.priority.BucketQueue;

class EdgeRouter implements CursorFactory {

    private boolean allowSplit;
    private boolean forceSplit;
    private Graph graph;

    /**
     * Turning splitting off also clears forceSplit, so forceSplit is true only while allowSplit is
     * true.
     */
    public void setAllowSplit(boolean allowSplit) {
        this.allowSplit = allowSplit;

        if (!this.allowSplit) {
            forceSplit = false;
        }
    }

    public boolean isAllowSplit() {
        return allowSplit;
    }

    /**
     * Forcing a split also turns allowSplit on.
     */
    public void setForceSplit(boolean forceSplit) {
        this.forceSplit = forceSplit;

        if (this.forceSplit) {
            allowSplit = true;
        }
    }

    public boolean isForceSplit() {
        return forceSplit;
    }

    /**
     * Removes nodes one by one, connecting the neighbors of each removed node,
     * until three remain, and builds the node order from the cycle left over.
     */
    Bundle buildCore() {
        // With two nodes or fewer there is nothing to reduce, so all nodes come back in the
        // graph's own order.
        if (graph.nodeCount() < 3) {
            return new Bundle(graph.nodes());
        }

        // degrees holds the round in which a node was last marked as a neighbor of the apex,
        // visits whether that neighbor already has a link, and usedEdges which arcs this method
        // created.
        IntMap degrees = graph.newIntMap();
        IntMap visits = graph.newIntMap();
        CapacityMap usedEdges = graph.newCapacityMap();

        // The bucket range ends at the current maximum degree; the loop keeps each node's bucket
        // in step with its degree by decrementing and incrementing it.
        BucketQueue degreeQueue = new BucketQueue(graph, new NodeIndexProvider(), 0, maxDegree(graph));

        NodeIterator iterator;

        // This counts the nodes left and doubles as the round number for the marks in degrees; it
        // drops by one each round, so marks from earlier rounds never match.
        int degree = graph.nodeCount();

        NodeList riggings = new NodeList();
        NodeList rigging = new NodeList();
        RouteBuilder builder = new RouteBuilder(graph);

        Arc currentEdge;

        while (degree > 3) {

            Node apex = degreeQueue.pollHigh();
            rigging.clear();

            Integer degreeInt = degree;

            // mark the neighbors of the apex for this round
            iterator = apex.newNodeEdgeCursor();
            while (iterator.hasNext()) {
                degrees.set(iterator.getFirst(), degreeInt);
                visits.setBool(iterator.getFirst(), false);
                iterator.next();
            }

            for (iterator = apex.newNodeEdgeCursor(); iterator.hasNext(); iterator.next()) {
                Node cNode = iterator.getFirst();
                for (ArcIterator ce = cNode.newReverseCursor(); ce.hasNext(); ce.next()) {
                    currentEdge = ce.getNode();
                    // Arcs whose target carries this round's mark are kept as existing links, and
                    // both of their ends count as visited.
                    if (degrees.getInt(currentEdge.getTarget()) == degree) {
                        rigging.add(currentEdge);
                        visits.setBool(currentEdge.getSource(), true);
                        visits.setBool(currentEdge.getTarget(), true);
                    }
                }
            }

            // A node with d neighbors needs d - 1 links among them. With 4 unlinked neighbors a,
            // b, c and d, the pairing below adds a–b and c–d, and the smallest-degree step then
            // adds one more, such as a–c, reaching 3.
            if (rigging.size() < apex.degree() - 1) {
                Node top = null;
                Node neighbor;
                Node vertex;

                // pair up the neighbors that are not yet connected
                for (iterator = apex.newNodeEdgeCursor(); iterator.hasNext(); iterator.next()) {
                    neighbor = iterator.getFirst();
                    if (degrees.getInt(neighbor) == degree && !visits.getBool(neighbor)) {
                        if (top == null) {
                            top = neighbor;
                        } else {
                            currentEdge = graph.newEdge(top, neighbor);
                            usedEdges.set(currentEdge, true);
                            rigging.add(currentEdge);
                            top = null;
                        }
                    }
                }

                // An odd neighbor left unpaired joins the first other neighbor it is not yet
                // adjacent to.
                if (top != null) {
                    for (iterator = apex.newNodeEdgeCursor(); iterator.hasNext(); iterator.next()) {
                        vertex = iterator.getFirst();
                        if (vertex != top && vertex.findEdge(top) == null) {
                            currentEdge = graph.newEdge(top, vertex);
                            usedEdges.set(currentEdge, true);
                            rigging.add(currentEdge);
                            break;
                        }
                    }
                }

                if (rigging.size() < apex.degree() - 1) {
                    Node smallest = null;
                    int minDegree = Integer.MAX_VALUE;

                    for (iterator = apex.newNodeEdgeCursor(); iterator.hasNext(); iterator.next()) {
                        neighbor = iterator.getFirst();
                        // Ties keep the first neighbor met, because the comparison is strict.
                        if (neighbor.degree() < minDegree) {
                            smallest = neighbor;
                            minDegree = neighbor.degree();
                        }
                    }

                    // connect the neighbor of smallest degree to the others
                    for (iterator = apex.newNodeEdgeCursor(); iterator.hasNext(); iterator.next()) {
                        vertex = iterator.getFirst();
                        if (smallest.findEdge(vertex) == null && smallest != vertex) {
                            currentEdge = graph.newEdge(smallest, vertex);
                            usedEdges.set(currentEdge, true);
                            rigging.add(currentEdge);
                            if (rigging.size() >= apex.degree() - 1) {
                                break;
                            }
                        }
                    }
                }
            }

            // Removing the apex lowers each neighbor's degree by one; only edges created this
            // round raise degrees again, since existing links were already counted.
            iterator = apex.newNodeEdgeCursor();
            while (iterator.hasNext()) {
                degreeQueue.decrement(iterator.getFirst());
                iterator.next();
            }
            for (ArcIterator ce = rigging.listCursor(); ce.hasNext(); ce.next()) {
                currentEdge = ce.getNode();
                if (usedEdges.getBool(currentEdge)) {
                    degreeQueue.increment(currentEdge.getSource());
                    degreeQueue.increment(currentEdge.getTarget());
                }
            }

            riggings.addAll(rigging);
            builder.removeNode(apex);
            --degree;
        }

        builder.reduceGraph();

        degreeQueue.dispose();

        // Rigging edges still in the graph are taken out, the created ones for good and the
        // original ones only hidden, so that those can be restored after the cycle search.
        for (ArcIterator ce = riggings.listCursor(); ce.hasNext(); ce.next()) {
            currentEdge = ce.getNode();
            if (currentEdge.getGraph() != null) {
                if (usedEdges.getBool(currentEdge)) {
                    graph.removeEdge(currentEdge);
                } else {
                    graph.hideEdge(currentEdge);
                }
            }
        }

        Graph findGraph = graph;

        NodeList cycle = CycleFinder.findCycle(findGraph);
        Bundle core = new Bundle();

        // The start is the end of the first arc that the second arc does not share. For arcs (u,
        // v), (v, w), (w, u) it is u, and walking the remaining arcs adds v and then w.
        Arc edge = (Arc) cycle.get(0);
        Arc lookAhead = (Arc) cycle.get(1);
        Node node;

        if (edge.getSource() == lookAhead.getSource() || edge.getSource() == lookAhead.getTarget()) {
            node = edge.getTarget();
        } else {
            node = edge.getSource();
        }

        core.add(node);
        // The last arc leads back to the start, which is in already.
        cycle.removeLast();

        for (ArcIterator ce = cycle.listCursor(); ce.hasNext(); ce.next()) {
            node = ce.getNode().opposite(node);
            core.add(node);
        }

        // Hidden original rigging edges are put back, while the created ones stay deleted.
        for (ArcIterator ce = riggings.listCursor(); ce.hasNext(); ce.next()) {
            currentEdge = ce.getNode();
            if (!usedEdges.getBool(currentEdge) && currentEdge.getGraph() == null) {
                graph.restoreEdge(currentEdge);
            }
        }

        graph.disposeMap(visits);
        graph.disposeMap(usedEdges);
        graph.disposeMap(degrees);

        // Nodes that are not on the cycle are inserted by relabel before the order is returned.
        relabel(core);

        return core;
    }

    public NodeIterator createCursor(Graph g) {
        graph = g;

        NodeList iteratorList = new NodeList();

        // Leaves are gathered only when splitting is not allowed, and isolated items only when
        // splitting is not forced.
        if (!isAllowSplit()) {
            iteratorList = GraphUtil.collectLeaves(graph);
        }

        if (!isForceSplit()) {
            iteratorList.addAll(GraphUtil.collectIsolated(graph));
        }

        Bundle coreBuild = buildCore();

        while (!iteratorList.isEmpty()) {
            graph.removeEdge(iteratorList.tailElement());
        }

        return coreBuild.newCursor();
    }

    /**
     * Extends the bundle with the nodes it lacks, placing each one next to a neighbor already in
     * it. It returns at once when the bundle already holds as many nodes as the graph.
     */
    void relabel(Bundle bundle) {
        if (bundle.size() >= graph.nodeCount()) {
            return;
        }
        // backup maps each placed node to its slot, so a non-null entry marks that node as placed.
        IntMap backup = graph.newIntMap();
        Slot slot = bundle.head();
        while (slot != null) {
            backup.set((Node) slot.getValue(), slot);
            slot = slot.getPrev();
        }
        // Priorities run up to the bundle's starting size. Each time a node is placed, its
        // unplaced neighbors move up one bucket, which changes when pollLow returns them.
        BucketQueue queue = new BucketQueue(graph, new UnvisitedNodeFilter(backup), 0, bundle.size(), new UnvisitedNodeFilter(backup));
        while (!queue.isEmpty()) {
            Node node = queue.pollLow();

            // place the node beside its first neighbor that is already placed
            for (NodeIterator it = node.newNodeEdgeCursor(); it.hasNext(); it.next()) {
                Node ref = it.getFirst();
                Object senti = backup.get(ref);
                if (senti != null) {
                    Slot slot0 = (Slot) backup.get(ref);
                    Node pred = (Node) bundle.slotBefore(slot0).getValue();
                    Slot newSlot;
                    // If the node is adjacent to the node in front of the reference slot (the ring
                    // read cyclically), it goes between the two; otherwise it goes after the slot.
                    if (node.findEdge(pred) != null) {
                        newSlot = bundle.insertBefore(node, slot0);
                    } else {
                        newSlot = bundle.insertAfter(node, slot0);
                    }
                    // Recording the new slot marks the node as placed, so later nodes can attach
                    // to it.
                    backup.set(node, newSlot);
                    break;
                }
            }

            for (NodeIterator it = node.newNodeEdgeCursor(); it.hasNext(); it.next()) {
                Node ref = it.getFirst();
                if (backup.get(ref) == null) {
                    queue.increment(ref);
                }
            }
        }
        graph.disposeMap(backup);
        queue.dispose();
    }

    /**
     * Returns 0 for a graph with no nodes.
     */
    int maxDegree(Graph graph) {
        int highestDegree = 0;
        for (NodeIterator iterator = graph.nodes(); iterator.hasNext(); iterator.next()) {
            highestDegree = Math.max(highestDegree, iterator.getFirst().degree());
        }
        return highestDegree;
    }
}
