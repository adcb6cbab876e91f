package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.NodeList;
import app.graph.model.Traversal;
import app.graph.model.TreeBuilder;

/**
 * Splits the arcs of a grouped graph into a spanning forest of each group's own graph (visited)
 * and the rest (collected), using a MergeSession over the graph and tree builder.
 */
public class SubtreeCollector {
    private Graph graph;
    private TreeBuilder builder;
    private MergeSession walker;
    private NodeList visited;
    private NodeList collected;

    public SubtreeCollector(Graph graph, TreeBuilder builder) {
        this.graph = graph;
        this.builder = builder;
        walker = new MergeSession(this.graph, this.builder);
        this.visited = new NodeList();
        this.collected = new NodeList();
    }

    public void walk() {
        walker.unregister();
    }

    public NodeList getCollected() {
        return collected;
    }

    public NodeList getVisited() {
        return visited;
    }

    /**
     * The order matters: collectReachable has to run before walk, because walk unregisters the
     * walker that collection still uses.
     */
    public static NodeList collect(Graph graph, TreeBuilder builder) {
        SubtreeCollector collector = new SubtreeCollector(graph, builder);
        collector.collectReachable();
        collector.walk();
        return collector.getCollected();
    }

    /**
     * The result starts as all arcs. The traversal then fills visited, and the visited arcs are
     * taken out of the result again.
     */
    public void collectReachable() {
        // This is read once per call, so a change to PointsToState.toggle during the walk has no
        // effect.
        boolean toggle = PointsToState.toggle;

        visited.clear();
        collected.clear();
        collected.appendAll(graph.edges());

        // The new edges and their representatives are prepared before the traversal reads them and
        // are committed only at the very end.
        walker.computeNewEdges();
        walker.checkEdgeRepresentatives();

        traverseGraph();

        // This goes from the last visited arc back to the first. Each representative is replaced
        // by the arc between groups it stands for, so visited ends up holding arcs of the graph.
        ArcIterator cursor = visited.listCursor();
        cursor.seekLast();

        while (cursor.hasCurrent()) {
            Arc arc = cursor.getNode();
            Arc representative = walker.getRepresentative(arc);
            if (toggle) {
                return;
            }
            if (representative != null) {
                visited.add(representative);
                visited.remove(arc);
            }

            cursor.previous();
            if (toggle) {
                break;
            }
        }

        // Edges are committed only after collected has been trimmed; the early return above skips
        // both steps.
        collected.removeAll(visited);
        walker.commitNewEdges();
    }

    private void traverseGraph() {
        walker.applyUpdateVisitor();
        // The update visitor runs between the update and replace steps. Swapping those steps
        // changes what the visitor sees.
        Traversal.walkPreOrder(new UpdateVisitor(this, null), walker);
        walker.applyReplaceVisitor();
    }

    static Graph getGraph(SubtreeCollector self) {
        return self.graph;
    }

    static NodeList getVisitedOf(SubtreeCollector self) {
        return self.visited;
    }
}
