/*
 * Runs a wrapped stage once for each group from GraphUtil.nodeLists, with only that group's arcs
 * visible and nodes lacking arcs hidden. After each run it appends the delegate's order and each
 * node's arc sequence to shared state, keeps any dummy arcs from the embedding, and hides all arcs
 * again. At the end it brings back original and dummy arcs, hides the arcs the delegate ordered,
 * sorts every node's arcs by the recorded sequences and finishes the embedding. getOrder works
 * only after execute has completed.
 */
package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.partition.GraphUtil;

public class Planarizer implements Stage {
    /**
     * Stage that does the work on one group at a time; its getOrder result is read right after
     * each of its runs.
     */
    private Stage delegate = null;

    private OrthogonalEmbedding input;
    private Graph workGraph;

    /**
     * Delegate order lists joined group after group; returned by getOrder and hidden from the
     * graph once all groups are done.
     */
    private NodeList reversedEdges;
    /**
     * Set only at the end of execute; getOrder refuses to answer until then.
     */
    private boolean planarized;

    public Planarizer(Stage proxy) {
        this.delegate = proxy;
        this.reversedEdges = new NodeList();
        this.planarized = false;
    }

    @Override
    public void execute(OrthogonalEmbedding input) {
        NodeIterator nodeIter = null;

        ArcIterator arcIter = null;
        ArcIterator anIter = null;

        Bundle edgesToRemove = new Bundle();

        int removableLevel = 0;

        this.input = input;

        this.workGraph = input.getGraph();
        // Per-node arc lists built up across all groups and used for the final sort; disposed once
        // the sort is done.
        IntMap likeMap = this.workGraph.createIntMap();

        NodeList[] list = GraphUtil.nodeLists(input.getGraph());

        // takes every arc out of the graph; each part is put back and handled on its own
        NodeList vertexEdges = this.collectNodeEdges(this.workGraph);

        for (int nix = 0; nix < list.length; nix++) {
            anIter = list[nix].listCursor();
            while (anIter.hasCurrent()) {
                this.workGraph.restoreEdge(anIter.getNode());
                anIter.next();
            }

            // Despite its name this holds the nodes hidden in the current round, so they can be
            // restored after the delegate run.
            edgesToRemove.clear();

            // nodes without arcs in this part are kept away from the delegate
            nodeIter = this.workGraph.nodeIterator();
            while (nodeIter.hasCurrent()) {
                removableLevel = nodeIter.getFirst().getDegree();
                if (removableLevel == 0) {
                    edgesToRemove.add(nodeIter.getFirst());
                    this.workGraph.hideNode(nodeIter.getFirst());
                }
                nodeIter.next();
            }

            this.delegate.execute(this.input);

            // Runs before the hidden nodes come back, so only nodes with arcs in this group get
            // arcs appended to their lists.
            this.groupIncidentEdges(likeMap);

            ArcIterator scanHub = this.delegate.getOrder().listCursor();
            while (scanHub.hasCurrent()) {
                this.reversedEdges.add(scanHub.getNode());
                scanHub.next();
            }

            nodeIter = edgesToRemove.newCursor();
            while (nodeIter.hasCurrent()) {
                this.workGraph.restoreNode(nodeIter.getFirst());
                nodeIter.next();
            }

            // Leaves the graph with no visible arcs for the next group; dummy arcs the delegate
            // added are saved in vertexEdges so they return at the end.
            arcIter = this.workGraph.arcIterator();
            while (arcIter.hasCurrent()) {
                if (this.input.isDummyArc(arcIter.getNode())) {
                    vertexEdges.add(arcIter.getNode());
                }
                this.workGraph.hideEdge(arcIter.getNode());
                arcIter.next();
            }
        }

        // Restores the original arcs together with every dummy arc collected across the groups.
        arcIter = vertexEdges.listCursor();
        while (arcIter.hasCurrent()) {
            this.workGraph.restoreEdge(arcIter.getNode());
            arcIter.next();
        }

        // Arcs named in any delegate order stay out of the final graph.
        arcIter = this.reversedEdges.listCursor();
        while (arcIter.hasCurrent()) {
            this.workGraph.hideEdge(arcIter.getNode());
            arcIter.next();
        }

        this.attachEdgeHandlers(likeMap);

        // Called only after every node's arcs have been sorted.
        this.input.finish();

        this.workGraph.disposeMap(likeMap);
        this.planarized = true;

        this.reset();
    }

    /**
     * Throws RuntimeException if execute has not yet completed.
     */
    public NodeList getOrder() {
        if (this.planarized) {
            return this.reversedEdges;
        }

        throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }

    /**
     * For each visible node, walks its arcs with the reverse cursor and appends them to that
     * node's list in edgeSet, creating the list on first sight. Repeated calls extend the list, so
     * a node with arcs a,b in one group and c in a later one ends up with its reverse walk of a,b
     * followed by c.
     */
    protected void groupIncidentEdges(IntMap edgeSet) {
        NodeList xRoute = null;
        NodeIterator vertexIter = this.workGraph.nodeIterator();
        Node incidentEdges;
        while (vertexIter.hasCurrent()) {
            incidentEdges = vertexIter.getFirst();
            xRoute = (NodeList) edgeSet.get(incidentEdges);
            if (xRoute == null) {
                xRoute = new NodeList();
                edgeSet.set(incidentEdges, xRoute);
            }

            ArcIterator scanEdges = incidentEdges.newReverseCursor();
            while (scanEdges.hasCurrent()) {
                xRoute.add(scanEdges.getNode());
                scanEdges.next();
            }
            vertexIter.next();
        }
    }

    private void attachEdgeHandlers(IntMap edgeSet) {
        NodeIterator nodeIter = this.workGraph.nodeIterator();
        Node incidentEdges;
        NodeList xRoute = null;
        OrderComparator rotation = new OrderComparator();
        while (nodeIter.hasCurrent()) {
            incidentEdges = nodeIter.getFirst();
            xRoute = (NodeList) edgeSet.get(incidentEdges);
            // the node's arcs in the order the parts left them, part after part
            rotation.setOrder(xRoute != null ? xRoute : new NodeList());
            incidentEdges.sortOut(rotation);
            nodeIter.next();
        }
    }

    public void reset() {
    }

    /**
     * Returns every arc visible at call time in iteration order and hides each one, so the graph
     * starts with no arcs; the list later also serves as the set of arcs to restore.
     */
    private NodeList collectNodeEdges(Graph workGraph) {
        NodeList edgeList = new NodeList();
        ArcIterator arcIter = workGraph.arcIterator();
        while (arcIter.hasCurrent()) {
            Arc delegate = arcIter.getNode();
            edgeList.add(delegate);
            workGraph.hideEdge(delegate);
            arcIter.next();
        }
        return (edgeList);
    }
}
