package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.ArcList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.partition.GraphUtil;

public class Planarizer implements RouteMath {
    private RouteMath delegate = null;

    private LayoutContext2 input;
    private Graph workGraph;

    private ArcList reversedEdges;
    private boolean planarized;

    public Planarizer(RouteMath proxy) {
        this.delegate = proxy;
        this.reversedEdges = new ArcList();
        this.planarized = false;
    }

    @Override
    public void execute(LayoutContext2 input) {
        NodeIterator nodeIter = null;

        ArcIterator arcIter = null;
        ArcIterator anIter = null;

        NodeList edgesToRemove = new NodeList();

        int removableLevel = 0;

        this.input = input;

        this.workGraph = input.getGraph();
        // One map serves the whole run: per-node arc lists grow across all parts and feed both
        // attachEdgeHandlers and restore.
        IntMap likeMap = this.workGraph.createIntMap();

        ArcList[] list = GraphUtil.nodeLists(input.getGraph());

        // takes every arc out of the graph; each part is put back and handled on its own
        ArcList vertexEdges = this.collectNodeEdges(this.workGraph);

        for (int nix = 0; nix < list.length; nix++) {
            anIter = list[nix].listCursor();
            while (anIter.hasCurrent()) {
                this.workGraph.remove(anIter.getNode());
                anIter.next();
            }

            edgesToRemove.clear();

            // nodes without arcs in this part are kept away from the delegate
            nodeIter = this.workGraph.nodeIterator();
            while (nodeIter.hasCurrent()) {
                removableLevel = nodeIter.getFirst().getDegree();
                if (removableLevel == 0) {
                    edgesToRemove.add(nodeIter.getFirst());
                    this.workGraph.detach(nodeIter.getFirst());
                }
                nodeIter.next();
            }

            this.delegate.execute(this.input);

            // This runs while only this part's arcs, and nodes that have such arcs, are attached,
            // so each node's list gains just this part's arcs.
            this.groupIncidentEdges(likeMap);

            // The delegate's order is read right after its run, before this part's arcs are
            // detached. Orders of all parts are appended in part order.
            ArcIterator scanHub = this.delegate.getOrder().listCursor();
            while (scanHub.hasCurrent()) {
                this.reversedEdges.add(scanHub.getNode());
                scanHub.next();
            }

            // Nodes detached above come back only after grouping, so grouping skips them for this
            // part.
            nodeIter = edgesToRemove.newCursor();
            while (nodeIter.hasCurrent()) {
                this.workGraph.remove(nodeIter.getFirst());
                nodeIter.next();
            }

            // Original arcs are already saved in vertexEdges, so only arcs the input marks as
            // dummy are added here. Every arc is detached so the next part starts with none
            // attached.
            arcIter = this.workGraph.arcIterator();
            while (arcIter.hasCurrent()) {
                if (this.input.isDummyArc(arcIter.getNode())) {
                    vertexEdges.add(arcIter.getNode());
                }
                this.workGraph.detach(arcIter.getNode());
                arcIter.next();
            }
        }

        arcIter = vertexEdges.listCursor();
        while (arcIter.hasCurrent()) {
            this.workGraph.remove(arcIter.getNode());
            arcIter.next();
        }

        // Arcs that appear in a delegate order are detached again after every saved arc has gone
        // back.
        arcIter = this.reversedEdges.listCursor();
        while (arcIter.hasCurrent()) {
            this.workGraph.detach(arcIter.getNode());
            arcIter.next();
        }

        this.attachEdgeHandlers(likeMap);

        // finish is called before restore, while the arcs from the delegate orders are still
        // detached.
        this.input.finish();

        this.workGraph.restore(likeMap);
        this.planarized = true;

        this.reset();
    }

    /**
     * Valid only once execute has finished; before that it throws.
     */
    public ArcList getOrder() {
        if (this.planarized) {
            return this.reversedEdges;
        }

        throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }

    /**
     * Gets or creates a list per node, then appends the node's arcs in reverse cursor order.
     * Repeated calls extend the same lists.
     */
    protected void groupIncidentEdges(IntMap edgeSet) {
        ArcList xRoute = null;
        NodeIterator vertexIter = this.workGraph.nodeIterator();
        Node incidentEdges;
        while (vertexIter.hasCurrent()) {
            incidentEdges = vertexIter.getFirst();
            xRoute = (ArcList) edgeSet.get(incidentEdges);
            if (xRoute == null) {
                xRoute = new ArcList();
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
        ArcList xRoute = null;
        while (nodeIter.hasCurrent()) {
            incidentEdges = nodeIter.getFirst();
            xRoute = (ArcList) edgeSet.get(incidentEdges);
            incidentEdges.findInEdge(new RouteSegment(this, xRoute));
            nodeIter.next();
        }
    }

    public void reset() {
    }

    /**
     * Every arc is detached as it is listed; a graph without arcs yields an empty list.
     */
    private ArcList collectNodeEdges(Graph workGraph) {
        ArcList edgeList = new ArcList();
        ArcIterator arcIter = workGraph.arcIterator();
        while (arcIter.hasCurrent()) {
            Arc delegate = arcIter.getNode();
            edgeList.add(delegate);
            workGraph.detach(delegate);
            arcIter.next();
        }
        return (edgeList);
    }
}
