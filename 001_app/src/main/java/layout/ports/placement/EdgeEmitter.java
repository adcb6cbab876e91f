package layout.ports.placement;

import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import layout.balanced.Layerer;

/**
 * Assigns nodes to layers with a {@link Layerer}, creates the resulting layers and fills each of them with its nodes.
 */
public class EdgeEmitter implements LayererHost {

    /**
     * The layerer that computes the layer index of every node.
     */
    private Layerer layoutModel;

    /**
     * Creates a new layer assigner with the given layerer.
     *
     * @param lay the layerer, must not be {@code null}
     *
     * @throws IllegalArgumentException if {@code lay} is {@code null}
     */
    public EdgeEmitter(final Layerer lay) {
        // Rejecting null here keeps layoutModel non-null, so layer can call it without a
        // check.
        if (lay == null) {
            throw new IllegalArgumentException();
        }

        this.layoutModel = lay;
    }

    /**
     * Computes the layer of every node, inserts one layer per computed index into {@code sink} and adds each node to
     * its layer. Afterwards every edge collected by the layerer is reset on the graph and the temporary map is
     * released.
     *
     * @param graph  the current layout graph
     * @param sink   receives the created layers and their nodes
     * @param layers not used
     */
    public void layer(final LayoutGraph graph, final Rows sink, final NodeEdgeInfoProvider layers) {
        Slot nodes;

        final NodeList order = new NodeList();
        final IntMap ranks = graph.createNodeMap();
        // The returned count fixes how many layers are created; every rank written into ranks must
        // lie in 0..layerCount-1, or sink.get below is asked for a layer that was never inserted.
        final int layerCount = this.layoutModel.assignLayers(graph, ranks, order);

        for (int k = 0; k < layerCount; k++) {
            // All layers are inserted, each with type 0, before any node is placed, because the
            // next loop looks up a node's layer by its rank.
            sink.insert((byte) 0, k);
        }

        NodeIterator nit2 = graph.nodeIterator();

        while (nit2.hasNext()) {
            final Node node1 = nit2.getFirst();
            // Each node goes to the layer whose index equals its rank; a graph with no nodes
            // leaves every inserted layer empty.
            final Row layer1 = sink.get(ranks.getInt(node1));
            layer1.addNode(node1);
            nit2.next();
        }

        // The walk starts at the head slot and follows getPrev, resetting every arc the layerer
        // put into order.
        for (nodes = order.firstSlot(); nodes != null; nodes = nodes.getPrev()) {
            graph.reverseArc((Arc) nodes.getValue());
        }

        // The map is released only after its last read in the node loop above.
        graph.releaseMap(ranks);
    }

    /**
     * Returns the layerer used for layer assignment.
     *
     * @return the current layerer, never {@code null}
     */
    public Layerer getLayoutModel() {
        return layoutModel;
    }

    /**
     * Sets the layerer used for layer assignment.
     *
     * @param lay the new layerer, must not be {@code null}
     *
     * @throws IllegalArgumentException if {@code lay} is {@code null}
     */
    public void setLayoutModel(final Layerer lay) {
        if (lay == null) {
            throw new IllegalArgumentException();
        }

        this.layoutModel = lay;
    }
}
