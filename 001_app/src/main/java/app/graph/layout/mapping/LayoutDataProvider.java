package app.graph.layout.mapping;

import java.util.ArrayList;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;

/**
 Holds a list of layout graphs and delegates mapping lookups to a
 MappingProvider.
 */
public class LayoutDataProvider implements MappingProvider {

    /** The nodes. */
    private ArrayList nodes;

    /** The provider. */
    private MappingProvider provider;

    /**
     * Instantiates a new layout data provider.
     */
    LayoutDataProvider() {
        // An empty list with EmptyMappings: size is zero and lookups go to that provider.
        this(new ArrayList(0), new EmptyMappings());
    }


    /**
     * Instantiates a new layout data provider.
     *
     * @param list the list
     * @param provider the provider
     */
    LayoutDataProvider(ArrayList list, MappingProvider provider) {
        // The list is stored, not copied, so later changes to it show in size and getNode.
        this.nodes = list;
        this.provider = provider;
    }

    public int size() {
        return nodes.size();
    }

    /**
     * Rethrows with the requested index and current size in the message. An element that is not a
     * LayoutGraph fails the cast.
     */
    public LayoutGraph getNode(int i) {
        try {
            return (LayoutGraph) nodes.get(i);
        } catch (IndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + nodes.size());
        }
    }

    /**
     * Gets the edge info.
     *
     * @param a the a
     * @return the edge info
     */
    public EdgeInfo getEdgeInfo(Arc a) {
        // All mapping lookups are passed unchanged to the provider.
        return provider.getEdgeInfo(a);
    }

    /**
     * Gets the node info.
     *
     * @param u the u
     * @return the node info
     */
    public NodeInfo getNodeInfo(Node u) {
        return provider.getNodeInfo(u);
    }

    /**
     * Gets the face value.
     *
     * @param face the face
     * @return the face value
     */
    public ValueSource getFaceValue(GraphSource face) {
        return provider.getFaceValue(face);
    }

    /**
     * Gets the node value.
     *
     * @param v the v
     * @return the node value
     */
    public ValueProvider getNodeValue(Vertex v) {
        return provider.getNodeValue(v);
    }
}
