package matching.search;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.layout3.OrthogonalEmbedding;
import app.layout3.PlanarityTester;

/**
 * The search over a graph that checks it can be drawn without crossings: the nodes are numbered
 * depth-first in the search order (a {@link TreeNode} each, with its parent edge and the lowest
 * index its back arcs reach), and the graph, or the embedding given, is tested for planarity.
 * Subclasses walk the boundary of the part searched so far along the paths this base keeps.
 */
public class Solver {
    /**
     * Set while a search is to stop early.
     */
    static boolean enabled = false;

    protected SearchBase search;
    protected Graph graph;
    /**
     * The tree nodes by index.
     */
    protected TreeNode[] vertices = new TreeNode[0];
    /**
     * The edges collected on each side of the boundary walk.
     */
    protected EdgeList[] sideLists = {new EdgeList(), new EdgeList()};
    /**
     * The path of edges found by the walk.
     */
    protected Path path = new Path();
    protected int generations;
    private boolean planar;

    public Solver() {
        this(new TreeSearch());
    }

    Solver(SearchBase search) {
        this.search = search;
    }

    /**
     * Numbers the nodes of the graph depth-first in the search order and sets their low values;
     * false for an empty graph.
     */
    boolean prepare() {
        search.attachRoot(graph);
        Map index = new HashMap();
        java.util.List order = new java.util.ArrayList();
        for (Iterator roots = search.iterator(); roots.hasNext(); ) {
            Node root = (Node) roots.next();
            if (index.containsKey(root))
                continue;
            ArrayDeque stack = new ArrayDeque();
            TreeNode rootNode = new TreeNode(root, order.size(), null);
            index.put(root, rootNode);
            order.add(rootNode);
            stack.push(new Object[] {rootNode, search.iteratorFrom(root)});
            while (!stack.isEmpty()) {
                Object[] top = (Object[]) stack.peek();
                TreeNode v = (TreeNode) top[0];
                Iterator arcs = (Iterator) top[1];
                if (!arcs.hasNext()) {
                    stack.pop();
                    if (v.getParentEdge() != null)
                        ((TreeNode) v.getParentEdge().opposite(v)).updateLowLink(v.getLowLink());
                    continue;
                }
                Arc arc = (Arc) arcs.next();
                Node w = arc.opposite(v.getNode());
                TreeNode known = (TreeNode) index.get(w);
                if (known == null) {
                    TreeNode child = new TreeNode(w, order.size(), new Edge(v, null, arc));
                    child.getParentEdge().setSource(v);
                    index.put(w, child);
                    order.add(child);
                    fixTarget(child);
                    stack.push(new Object[] {child, search.iteratorFrom(w)});
                } else if (known != v && (v.getParentEdge() == null || known != v.getParentEdge().opposite(v)))
                    v.updateLow(known.sideCount());
            }
        }
        vertices = (TreeNode[]) order.toArray(new TreeNode[order.size()]);
        return vertices.length > 0;
    }

    /**
     * The parent edge of a new tree node runs from its parent to it.
     */
    private static void fixTarget(TreeNode child) {
        Edge parent = child.getParentEdge();
        Edge edge = new Edge(parent.getSource(), child, parent.lastArc());
        child.reinit(child.sideCount(), edge);
    }

    /**
     * Whether the embedding is planar: with its faces traced, whether they form a planar
     * embedding, else whether its graph is planar at all.
     */
    public boolean findMatching(OrthogonalEmbedding context) {
        graph = context.getGraph();
        if (!prepare())
            return true;
        planar = context.getFaceCount() > 0 ? context.isPlanar() : new PlanarityTester().isPlanar(graph);
        return planar;
    }

    /**
     * Searches the graph and tests it for planarity; {@link #isPlanar} tells the result.
     */
    void match(Graph g) {
        graph = g;
        planar = !prepare() || new PlanarityTester().isPlanar(g);
    }

    boolean isPlanar() {
        return planar;
    }

    /**
     * Joins two vertices by a new weighted edge on the given sides of each.
     */
    static Edge connect(Vertex from, Vertex to, int fromSide, int toSide, int weight) {
        WeightedEdge edge = new WeightedEdge(from, to, weight);
        from.setLink(fromSide, edge);
        to.setLink(toSide, edge);
        return edge;
    }

    /**
     * Bridges the walk from a tree node to the vertex reached, adding the bridge to the path.
     */
    Edge extendPath(TreeNode from, Vertex to, int fromSide, int toSide, int weight) {
        Edge bridge = connect(from, to, fromSide, toSide, weight);
        path.append(bridge);
        return bridge;
    }

    /**
     * A list of edges that takes whole lists at either end.
     */
    static class Path extends EdgeList {
        void appendAll(EdgeList edges) {
            for (Iterator i = edges.iterator(); i.hasNext(); )
                append(i.next());
        }

        void prependAll(EdgeList edges) {
            java.util.List all = new java.util.ArrayList(edges);
            for (int i = all.size() - 1; i >= 0; i--)
                prepend(all.get(i));
        }

        Iterator elements() {
            return iterator();
        }
    }
}
