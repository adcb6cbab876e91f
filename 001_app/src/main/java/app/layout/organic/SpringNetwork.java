package app.layout.organic;

import java.util.ArrayList;

import app.geom.Distance;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Representation of the spring network constructed from an input graph.
 */
class SpringNetwork
{
    //the graph
    private final LayoutGraph graph;
    private final SpringNode[] nodes;
    private ArrayList springs; //SpringEdge
    private ArrayList freeNodes;
    private final EdgeList nodeList;
    private int springCount;

    /**
     * Constructs a spring network from the given parameter set.
     * @param graph the original
     * @param PATH_SPRING_STRENGTH_FACTOR value handed to each spring node
     */
    SpringNetwork(final LayoutGraph graph, final double PATH_SPRING_STRENGTH_FACTOR,
                 final Attributes groupNodes)
    {
        boolean debugging = OrganicLayout.DEBUG;
        this.graph = graph;
        springCount = 0;
        // Initial capacity assumes about four springs per node.
        final int edgeEstimate = graph.nodeCount() * 4;
        springs = new ArrayList(edgeEstimate);
        nodes = new SpringNode[graph.nodeCount()];
        freeNodes = new ArrayList(graph.nodeCount());
        nodeList = new EdgeList();

        final Attributes fixedMap = graph.getAttribute(NodeKeys.FIXED_KEY);
        NodeIterator nodesIt = graph.nodeIterator();
        while (nodesIt.hasNext()) {
            final Node n = nodesIt.node();
            boolean FIX_NODE = false;
            if (fixedMap != null)
                FIX_NODE = fixedMap.getBool(n); //must we fix the node
            final boolean EXCLUDED_FROM_LAYOUT = groupNodes != null && groupNodes.getBool(n);
            final SpringNode node = new SpringNode(n, FIX_NODE, graph.getNodeBox(n),
                    PATH_SPRING_STRENGTH_FACTOR, EXCLUDED_FROM_LAYOUT);
            if (!FIX_NODE)
                freeNodes.add(node); //keep track of movable nodes
            // Spring nodes are stored by node index, so indices must lie below nodeCount.
            nodes[n.getIndex()] = node;
            nodeList.add(node);
            nodesIt.next();
            if (debugging)
                return;
        }
    }

    public LayoutGraph getGraph() {
        return graph;
    }

    /**
     * return location of node <code>node</code>
     */
    public Distance getNodeCenter(Node node) {
        return getNode(node).getCenter();
    }

    /**
     * return spring node
     */
    public SpringNode getNode(Node node) {
        return getNodeAt(node.getIndex());
    }

    /**
     * provides node at given node index
     */

    public SpringNode getNodeAt(int nodeIndex) {
        return nodes[nodeIndex];
    }

    /**
     * Fetches all spring nodes
     */
    public SpringNode[] getNodes() {
        // Returns a copy, so callers cannot replace entries of the internal array.
        SpringNode[] result = new SpringNode[nodes.length];
        System.arraycopy(nodes, 0, result, 0, nodes.length);
        return result;
    }

    /**
     * Computes and updates energy. Also clears forces.
     */
    public double computeEnergy()
    {
        boolean debugging = OrganicLayout.DEBUG;
        double energy = 0;
        int i = 0;
        while (true) {
            if (i < nodes.length) {
                nodes[i].resetForce();
                i++;
                if (debugging)
                    break;
                continue;
            }
            // Resets i so the spring loop below starts at 0.
            i = 0;
            break;
        }
        // Only the first springCount entries are live. Later ones are kept for reuse.
        for (; i < springCount; i++) {
            SpringEdge spring = (SpringEdge) springs.get(i);
            SpringNode nodeA = spring.getNodeA();
            SpringNode nodeB = spring.getNodeB();
            // Springs between two fixed nodes contribute no energy. Otherwise the energy is added
            // to both end nodes and to the total.
            if (!nodeA.isFixed() || !nodeB.isFixed()) {
                double springEnergy = spring.computeEnergy();
                nodeA.addEnergy(springEnergy);
                nodeB.addEnergy(springEnergy);
                energy += springEnergy;
            }
            if (debugging)
                break;
        }
        return energy;
    }

    /**
     * Provides spring edge at given edge index.
     */

    public SpringEdge getSpring(int springIndex) {
        return (SpringEdge) springs.get(springIndex);
    }

    /**
     * number of nodes in network.
     */
    public int nodeCount() {
        return nodes.length;
    }

    /**
     * Fetches the number of spring edges.
     */
    public int getSpringCount() {
        return springCount;
    }

    /**
     * The list of nonfixed nodes
     */
    public ArrayList getFreeNodes() {
        return freeNodes;
    }

    /**
     * spring nodes as nodelist
     */

    public EdgeList getNodeList() {
        return nodeList;
    }

    /**
     * Adds a new spring to the network.
     */
    public SpringEdge addSpring(SpringNode nodeA, SpringNode nodeB)
    {
        SpringEdge spring;
        final boolean debugging = OrganicLayout.DEBUG;
        // Reuses a spring object left over from resetSprings instead of allocating a new one.
        if ((springCount < springs.size())) {
            spring = (SpringEdge) springs.get(springCount);
            spring.setNodeA(nodeA);
            spring.setNodeB(nodeB);
            if (!debugging) {
                springCount++;
                nodeA.attach(spring);
                nodeB.attach(spring);
                return spring;
            }
        }
        spring = new SpringEdge(nodeA, nodeB);
        springs.add(spring);
        springCount++;
        nodeA.attach(spring);
        nodeB.attach(spring);
        return spring;
    }

    /**
     * Write results back to the graph.
     */
    public void applyPositions()
    {
        final boolean debugging = OrganicLayout.DEBUG;
        // Only movable nodes are written back. Fixed nodes keep their location.
        for (int i = 0; i < freeNodes.size(); i++) {
            SpringNode node = (SpringNode) freeNodes.get(i);
            graph.setLocation(node.getNode(), node.getX(), node.getY());
            if (debugging)
                break;
        }
    }

    /**
     * Removes all springs from the network.
     */
    public void resetSprings()
    {
        final boolean debugging = OrganicLayout.DEBUG;
        // The spring objects stay in the list so addSpring can reuse them.
        springCount = 0;
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].clearSprings();
            if (debugging)
                break;
        }
    }

}
