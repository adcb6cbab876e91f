package app.layout3;

import java.util.ArrayList;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Orders the nodes of a graph for the planarization, which puts them on a line: the order grows
 * like a path, the next node being an unvisited neighbor of the last one if there is one (else one
 * of an earlier node, else a node of a new component), and among the candidates the one with the
 * fewest edges to unvisited nodes is taken, so that the order keeps close to the edges. Each call
 * of {@link #trackOrder} while tracking is enabled starts from another node, giving another order.
 */
public class OrderTracker {
    protected Graph graph;

    /**
     * Per node index: the number of its arcs to nodes not in the order yet.
     */
    protected int[] degrees;

    protected boolean[] visited;

    /**
     * Whether the candidate with the fewest arcs to unvisited nodes is taken (else the first).
     */
    protected boolean preferMinimum = true;

    private boolean enabled;
    private int round;

    public void setGraph(Graph graph) {
        this.graph = graph;
        round = 0;
    }

    public Graph getGraph() {
        return graph;
    }

    /**
     * With tracking enabled every order starts from another node.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPreferMinimum(boolean preferMinimum) {
        this.preferMinimum = preferMinimum;
    }

    /**
     * Sizes the per-node arrays for the graph and counts each node's arcs.
     */
    public void initialize(Graph graph) {
        this.graph = graph;
        degrees = new int[graph.nodeCount()];
        visited = new boolean[graph.nodeCount()];
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            degrees[c.getFirst().getIndex()] = c.getFirst().getDegree();
    }

    /**
     * A hook run before an order is built, once the arrays are set.
     */
    protected void countMarkedEdges() {
    }

    /**
     * Replaces the content of the bundle by a new order of all nodes of the graph.
     */
    public void trackOrder(Bundle order) {
        initialize(graph);
        countMarkedEdges();
        order.clear();
        ArrayList allNodes = new ArrayList();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            allNodes.add(c.getFirst());
        if (allNodes.isEmpty())
            return;
        ArrayList starts = new ArrayList(allNodes);
        starts.sort((a, b) -> Integer.compare(((Node) a).getDegree(), ((Node) b).getDegree()));
        int start = enabled ? round % starts.size() : 0;
        round++;
        ArrayList frontier = new ArrayList();
        ArrayList next = new ArrayList();
        ArrayList candidates = new ArrayList();
        candidates.add(starts.get(start));
        while (!allNodes.isEmpty()) {
            takeNextNode(allNodes, candidates, next, order);
            frontier.addAll(0, next);
            candidates.clear();
            for (int i = 0; i < next.size(); i++)
                if (!visited[((Node) next.get(i)).getIndex()] && !candidates.contains(next.get(i)))
                    candidates.add(next.get(i));
            if (candidates.isEmpty()) {
                for (int i = 0; i < frontier.size(); i++) {
                    Node node = (Node) frontier.get(i);
                    if (!visited[node.getIndex()] && !candidates.contains(node))
                        candidates.add(node);
                }
                frontier.clear();
                frontier.addAll(candidates);
            }
            if (candidates.isEmpty() && !allNodes.isEmpty()) {
                for (int i = 0; i < starts.size(); i++)
                    if (!visited[((Node) starts.get(i)).getIndex()]) {
                        candidates.add(starts.get(i));
                        break;
                    }
            }
        }
    }

    /**
     * The candidates with the fewest arcs to unvisited nodes, in their order.
     */
    protected void selectMinimumCandidates(ArrayList candidates, ArrayList minimumCandidates) {
        minimumCandidates.clear();
        int minimumDegree = Integer.MAX_VALUE;
        for (int index = 0; index < candidates.size(); index++) {
            Node node = (Node) candidates.get(index);
            int degree = degrees[node.getIndex()];
            if (degree < minimumDegree) {
                minimumDegree = degree;
                minimumCandidates.clear();
            }
            if (degree == minimumDegree)
                minimumCandidates.add(node);
        }
    }

    /**
     * The first of the minimum candidates, or the first candidate when no candidate qualifies.
     */
    protected Node selectCandidate(ArrayList candidates) {
        ArrayList minimum = new ArrayList();
        selectMinimumCandidates(candidates, minimum);
        return (Node) (minimum.isEmpty() ? candidates.get(0) : minimum.get(0));
    }

    /**
     * Appends the chosen candidate to the order and puts its unvisited neighbors into
     * nextCandidates, lowering their counts of arcs to unvisited nodes.
     */
    public void takeNextNode(ArrayList allNodes, ArrayList candidates, ArrayList nextCandidates, Bundle nodeOrder) {
        Node next = preferMinimum ? selectCandidate(candidates) : (Node) candidates.get(0);
        allNodes.remove(next);
        nodeOrder.add(next);
        nextCandidates.clear();
        visited[next.getIndex()] = true;
        for (ArcIterator c = next.newLinkedCursor(); c.hasCurrent(); c.next()) {
            Arc arc = c.getNode();
            Node opposite = arc.opposite(next);
            if (visited[opposite.getIndex()])
                continue;
            degrees[opposite.getIndex()]--;
            nextCandidates.add(opposite);
        }
    }
}
