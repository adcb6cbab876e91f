package app.layout2.route;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.EdgeCost;
import app.layout2.LayoutGraph;
import app.layout2.LayoutOptions;
import app.partition.Acyclicizer;

/**
 * The radial layout: the nodes on concentric circles around a centre node, one circle a layer.
 * A node's layer is its breadth-first distance from the centre, or, in the hierarchical layering,
 * one more than that of its highest predecessor once the cycles are broken (arcs then point
 * outwards). Each node hangs below a parent one layer inside, and a parent's children share its
 * sector, at most the maximal child sector around it, each in proportion to the leaves below it.
 * Each circle is large enough that the nodes on it keep the minimal node distance and the circle
 * keeps the minimal layer distance from the one inside. Arcs are drawn straight (polyline), along
 * arcs around the centre with one bend every edge-smoothness degrees, or, where their
 * {@link EdgeCost} in the {@link LayoutOptions} is active, bundled along the tree.
 */
public class Flags implements CoreLayouter {
    private static final byte CENTER_DIRECTED = 0;
    private static final byte CENTER_CENTRAL = 1;
    private static final byte CENTER_WEIGHTED_CENTRAL = 2;
    private static final byte CENTER_SELECTED = 3;
    private static final byte LAYERING_HIERARCHICAL = 1;
    private static final byte ROUTING_ARC = 5;

    private byte centerStrategy = CENTER_CENTRAL;
    private byte layeringStrategy = 4;
    private double minimalLayerDistance = 100;
    private double minimalNodeDistance = 30;
    private double maximalChildSectorSize = 180;
    private byte miriRaStrategy = 1;
    private int edgeSmoothness = 13;
    private boolean considerNodeLabels;
    private final LayoutOptions layoutOptions = new LayoutOptions();

    public byte getCenterStrategy() {
        return centerStrategy;
    }

    public void setCenterStrategy(byte centerStrategy) {
        this.centerStrategy = centerStrategy;
    }

    public byte getLayeringStrategy() {
        return layeringStrategy;
    }

    public void setLayeringStrategy(byte layeringStrategy) {
        this.layeringStrategy = layeringStrategy;
    }

    public double getMinimalLayerDistance() {
        return minimalLayerDistance;
    }

    public void setMinimalLayerDistance(double minimalLayerDistance) {
        this.minimalLayerDistance = minimalLayerDistance;
    }

    public double getMinimalNodeDistance() {
        return minimalNodeDistance;
    }

    public void setMinimalNodeDistance(double minimalNodeDistance) {
        this.minimalNodeDistance = minimalNodeDistance;
    }

    /** The widest sector, in degrees, that the children of a node other than the centre share. */
    public double getMaximalChildSectorSize() {
        return maximalChildSectorSize;
    }

    public void setMaximalChildSectorSize(double maximalChildSectorSize) {
        this.maximalChildSectorSize = maximalChildSectorSize;
    }

    /** How arcs are drawn: 1 straight, 5 along arcs around the centre. */
    public byte getMiriRaStrategy() {
        return miriRaStrategy;
    }

    public void setMiriRaStrategy(byte miriRaStrategy) {
        this.miriRaStrategy = miriRaStrategy;
    }

    /** Degrees between two bends of an arc drawn around the centre. */
    public int getEdgeSmoothness() {
        return edgeSmoothness;
    }

    public void setEdgeSmoothness(int edgeSmoothness) {
        this.edgeSmoothness = edgeSmoothness;
    }

    /** Kept for the options; the layout graph holds no node labels to reserve room for. */
    public boolean isConsiderNodeLabels() {
        return considerNodeLabels;
    }

    public void setConsiderNodeLabels(boolean considerNodeLabels) {
        this.considerNodeLabels = considerNodeLabels;
    }

    /** The bundling settings: the default edge cost (active: bundled) and the bundling strength. */
    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Node[] nodes = graph.getNodeArray();
        if (nodes.length == 0)
            return;
        int n = nodes.length;
        Node center = chooseCenter(graph, nodes);
        int[] layer = new int[n];
        Node[] parent = new Node[n];
        if (layeringStrategy == LAYERING_HIERARCHICAL)
            layerHierarchically(graph, nodes, center, layer, parent);
        else
            layerBreadthFirst(nodes, center, layer, parent);

        List[] children = new List[n];
        int layers = 0;
        for (int i = 0; i < n; i++) {
            children[i] = new ArrayList();
            layers = Math.max(layers, layer[i] + 1);
        }
        Node[] byLayer = nodesByLayer(nodes, layer);
        for (int i = 0; i < n; i++)
            if (parent[byLayer[i].getIndex()] != null)
                children[parent[byLayer[i].getIndex()].getIndex()].add(byLayer[i]);
        // leaves below each node, from the outermost layer in
        int[] leaves = new int[n];
        for (int i = n - 1; i >= 0; i--) {
            int v = byLayer[i].getIndex();
            if (children[v].isEmpty())
                leaves[v] = 1;
            if (parent[v] != null)
                leaves[parent[v].getIndex()] += leaves[v];
        }

        // sectors, from the centre outwards
        double[] angle = new double[n];
        double[] width = new double[n];
        width[center.getIndex()] = 2 * Math.PI;
        double maxSector = Math.toRadians(maximalChildSectorSize);
        for (int i = 0; i < n; i++) {
            Node v = byLayer[i];
            List kids = children[v.getIndex()];
            if (kids.isEmpty())
                continue;
            double total;
            double start;
            if (v == center) {
                total = 2 * Math.PI;
                start = 0;
            } else {
                total = Math.min(width[v.getIndex()], maxSector);
                start = angle[v.getIndex()] - total / 2;
            }
            for (int k = 0; k < kids.size(); k++) {
                Node c = (Node) kids.get(k);
                double w = total * leaves[c.getIndex()] / leaves[v.getIndex()];
                width[c.getIndex()] = w;
                angle[c.getIndex()] = start + w / 2;
                start += w;
            }
        }

        // radius of each layer's circle
        double[] halfExtent = new double[layers];
        for (int i = 0; i < n; i++)
            halfExtent[layer[i]] = Math.max(halfExtent[layer[i]], diagonal(graph, nodes[i]) / 2);
        double[] radius = new double[layers];
        for (int k = 1; k < layers; k++)
            radius[k] = radius[k - 1] + halfExtent[k - 1] + minimalLayerDistance + halfExtent[k];
        for (int i = 0; i < n; i++) {
            int k = layer[i];
            if (k == 0)
                continue;
            // the chord across the node's sector must hold the node and the gap to its neighbours
            double need = diagonal(graph, nodes[i]) + minimalNodeDistance;
            double chord = 2 * Math.sin(Math.min(width[i], Math.PI) / 2);
            radius[k] = Math.max(radius[k], need / chord);
        }
        for (int k = 2; k < layers; k++)
            radius[k] = Math.max(radius[k], radius[k - 1] + halfExtent[k - 1] + minimalLayerDistance + halfExtent[k]);

        double cx = graph.getCenterX(center);
        double cy = graph.getCenterY(center);
        for (int i = 0; i < n; i++) {
            double r = radius[layer[i]];
            graph.setCenter(nodes[i], cx + r * Math.cos(angle[i]), cy + r * Math.sin(angle[i]));
        }
        // the ring between a circle and the next one out, clear of the nodes of both
        double[] ring = new double[layers];
        for (int k = 0; k < layers; k++)
            ring[k] = radius[k] + halfExtent[k] + minimalLayerDistance / 2;
        route(graph, center, layer, parent, angle, ring, cx, cy);
    }

    private static double diagonal(LayoutGraph graph, Node v) {
        return Math.hypot(graph.getWidth(v), graph.getHeight(v));
    }

    /** The nodes ordered by layer, in node order within a layer. */
    private static Node[] nodesByLayer(Node[] nodes, final int[] layer) {
        Node[] sorted = nodes.clone();
        java.util.Arrays.sort(sorted, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                Node u = (Node) a;
                Node w = (Node) b;
                int d = layer[u.getIndex()] - layer[w.getIndex()];
                return d != 0 ? d : u.getIndex() - w.getIndex();
            }
        });
        return sorted;
    }

    private void layerBreadthFirst(Node[] nodes, Node center, int[] layer, Node[] parent) {
        java.util.Arrays.fill(layer, -1);
        layer[center.getIndex()] = 0;
        breadthFirst(center, layer, parent);
        // the nodes the centre does not reach: each further part hangs below the centre
        for (int i = 0; i < nodes.length; i++)
            if (layer[i] < 0) {
                layer[i] = 1;
                parent[i] = center;
                breadthFirst(nodes[i], layer, parent);
            }
    }

    private static void breadthFirst(Node start, int[] layer, Node[] parent) {
        ArrayList queue = new ArrayList();
        queue.add(start);
        for (int q = 0; q < queue.size(); q++) {
            Node v = (Node) queue.get(q);
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                visit(v, a.getTarget(), layer, parent, queue);
            for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                visit(v, a.getSource(), layer, parent, queue);
        }
    }

    private static void visit(Node v, Node w, int[] layer, Node[] parent, List queue) {
        if (layer[w.getIndex()] >= 0)
            return;
        layer[w.getIndex()] = layer[v.getIndex()] + 1;
        parent[w.getIndex()] = v;
        queue.add(w);
    }

    /**
     * Layers the nodes so that arcs point outwards: the cycles are broken by turning the back arcs
     * of a depth-first search, arcs into the centre are taken as leaving it, and each node lies one
     * layer beyond its highest predecessor (a node without one on the first circle).
     */
    private void layerHierarchically(LayoutGraph graph, Node[] nodes, Node center, int[] layer, Node[] parent) {
        boolean[] back = Acyclicizer.backArcs(graph, null);
        Arc[] arcs = graph.getArcArray();
        int n = nodes.length;
        List[] out = new List[n];
        int[] indegree = new int[n];
        for (int i = 0; i < n; i++)
            out[i] = new ArrayList();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            if (a.isLoop())
                continue;
            Node from = back[i] ? a.getTarget() : a.getSource();
            Node to = back[i] ? a.getSource() : a.getTarget();
            if (to == center) {
                to = from;
                from = center;
            }
            out[from.getIndex()].add(to);
            indegree[to.getIndex()]++;
        }
        ArrayList order = new ArrayList();
        order.add(center);
        for (int i = 0; i < n; i++)
            if (nodes[i] != center && indegree[i] == 0) {
                order.add(nodes[i]);
                layer[i] = 1;
                parent[i] = center;
            }
        for (int k = 0; k < order.size(); k++) {
            Node v = (Node) order.get(k);
            for (int j = 0; j < out[v.getIndex()].size(); j++) {
                Node w = (Node) out[v.getIndex()].get(j);
                int wi = w.getIndex();
                if (layer[v.getIndex()] + 1 > layer[wi]) {
                    layer[wi] = layer[v.getIndex()] + 1;
                    parent[wi] = v;
                }
                if (--indegree[wi] == 0)
                    order.add(w);
            }
        }
    }

    private Node chooseCenter(LayoutGraph graph, Node[] nodes) {
        if (centerStrategy == CENTER_SELECTED) {
            Attributes selected = graph.getDataProvider(SELECTED_NODES_KEY);
            if (selected != null)
                for (int i = 0; i < nodes.length; i++)
                    if (selected.getBool(nodes[i]))
                        return nodes[i];
        }
        if (centerStrategy == CENTER_CENTRAL || centerStrategy == CENTER_WEIGHTED_CENTRAL)
            return mostCentral(graph, nodes, centerStrategy == CENTER_WEIGHTED_CENTRAL);
        // directed: a node that no arc enters, the one with the most leaving arcs
        Node best = null;
        for (int i = 0; i < nodes.length; i++) {
            Node v = nodes[i];
            if (best == null || rank(v) > rank(best))
                best = v;
        }
        return best;
    }

    private static int rank(Node v) {
        return (v.getInDegree() == 0 ? 1 << 20 : 0) + v.getOutDegree();
    }

    /**
     * The node that reaches the most nodes and, among those, the one whose farthest node is
     * nearest (central: counted in arcs), or whose distances add up to the least (weighted: the
     * arcs' lengths in the current drawing).
     */
    private static Node mostCentral(LayoutGraph graph, Node[] nodes, boolean weighted) {
        int n = nodes.length;
        Node best = null;
        int bestReached = -1;
        double bestScore = Double.MAX_VALUE;
        double[] dist = new double[n];
        for (int s = 0; s < n; s++) {
            java.util.Arrays.fill(dist, Double.MAX_VALUE);
            dist[s] = 0;
            java.util.PriorityQueue queue = new java.util.PriorityQueue(11, new java.util.Comparator() {
                public int compare(Object a, Object b) {
                    return Double.compare(((double[]) a)[0], ((double[]) b)[0]);
                }
            });
            queue.add(new double[] {0, s});
            int reached = 0;
            double score = 0;
            while (!queue.isEmpty()) {
                double[] e = (double[]) queue.poll();
                int v = (int) e[1];
                if (e[0] > dist[v])
                    continue;
                reached++;
                score = weighted ? score + dist[v] : Math.max(score, dist[v]);
                Node vn = nodes[v];
                for (Arc a = vn.firstOutEdge(); a != null; a = a.nextOut())
                    relax(graph, vn, a.getTarget(), weighted, dist, queue);
                for (Arc a = vn.firstInEdge(); a != null; a = a.nextIn())
                    relax(graph, vn, a.getSource(), weighted, dist, queue);
            }
            if (reached > bestReached || (reached == bestReached && score < bestScore)) {
                best = nodes[s];
                bestReached = reached;
                bestScore = score;
            }
        }
        return best;
    }

    private static void relax(LayoutGraph graph, Node v, Node w, boolean weighted, double[] dist, java.util.PriorityQueue queue) {
        double length = weighted
            ? Math.hypot(graph.getCenterX(v) - graph.getCenterX(w), graph.getCenterY(v) - graph.getCenterY(w))
            : 1;
        double d = dist[v.getIndex()] + length;
        if (d < dist[w.getIndex()]) {
            dist[w.getIndex()] = d;
            queue.add(new double[] {d, w.getIndex()});
        }
    }

    private void route(LayoutGraph graph, Node center, int[] layer, Node[] parent, double[] angle, double[] ring,
                       double cx, double cy) {
        Attributes costs = graph.getAttribute(LayoutOptions.EDGE_COST_KEY);
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            Node s = a.getSource();
            Node t = a.getTarget();
            EdgeList points = new EdgeList();
            points.add(graph.getCenter(s));
            if (!a.isLoop()) {
                EdgeCost cost = costs != null && costs.get(a) != null ? (EdgeCost) costs.get(a) : layoutOptions.getDefaultCost();
                if (cost.isActive())
                    addBundledBends(graph, s, t, layer, parent, points);
                else if (miriRaStrategy == ROUTING_ARC && parent[s.getIndex()] != t && parent[t.getIndex()] != s)
                    addArcBends(s.getIndex(), t.getIndex(), layer, angle, ring, cx, cy, points);
            }
            points.add(graph.getCenter(t));
            graph.setEdgePointList(a, points);
        }
    }

    /**
     * An arc that is no tree arc goes around the centre, the shorter way, on the ring just outside
     * the circle of its outer end, with a bend every edge-smoothness degrees.
     */
    private void addArcBends(int s, int t, int[] layer, double[] angle, double[] ring, double cx, double cy,
                             EdgeList points) {
        double from = layer[s] == 0 ? angle[t] : angle[s];
        double to = layer[t] == 0 ? angle[s] : angle[t];
        double turn = Math.IEEEremainder(to - from, 2 * Math.PI);
        int steps = Math.max(2, (int) Math.ceil(Math.abs(Math.toDegrees(turn)) / Math.max(1, edgeSmoothness)));
        double r = ring[Math.max(layer[s], layer[t])];
        for (int i = 0; i <= steps; i++) {
            double phi = from + turn * i / steps;
            points.add(new Distance(cx + r * Math.cos(phi), cy + r * Math.sin(phi)));
        }
    }

    /**
     * The arc bundled along the tree: its bends follow the tree path from the source up to the
     * nearest common ancestor and down to the target, drawn towards the straight line between the
     * ends the more the weaker the bundling strength.
     */
    private void addBundledBends(LayoutGraph graph, Node s, Node t, int[] layer, Node[] parent, EdgeList points) {
        ArrayList up = new ArrayList();
        ArrayList down = new ArrayList();
        Node u = s;
        Node w = t;
        while (u != w) {
            if (layer[u.getIndex()] >= layer[w.getIndex()]) {
                up.add(u);
                u = parent[u.getIndex()];
            } else {
                down.add(0, w);
                w = parent[w.getIndex()];
            }
            if (u == null || w == null)
                return;
        }
        ArrayList path = new ArrayList(up);
        path.add(u);
        path.addAll(down);
        int last = path.size() - 1;
        if (last < 2)
            return;
        double beta = layoutOptions.getBundlingStrength();
        Distance p0 = graph.getCenter(s);
        Distance pn = graph.getCenter(t);
        for (int i = 1; i < last; i++) {
            Distance p = graph.getCenter((Node) path.get(i));
            double f = (double) i / last;
            points.add(new Distance(beta * p.x + (1 - beta) * (p0.x + f * (pn.x - p0.x)),
                beta * p.y + (1 - beta) * (p0.y + f * (pn.y - p0.y))));
        }
    }
}
