package layout.balanced;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AbstractFilter;
import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.MultiStageLayouter;
import app.layout2.PortConstraint;
import app.partition.GraphUtil;

/**
 * The layered layouter: nodes in layers from top to bottom, arcs pointing down.
 * <ol>
 * <li>The layerer ({@link DefaultLayerer} unless another is set) breaks the cycles by reversing
 * arcs and assigns each node its layer.</li>
 * <li>An arc that spans several layers gets a chain of dummy nodes, one per layer in between.</li>
 * <li>The sequencer orders the nodes within their layers so that few arcs cross; unless another
 * is set, this layouter does it itself ({@link #assignBounds}).</li>
 * <li>The node placer ({@link CompactionLayout} inside {@link MinimumDistanceAlignmentLayouter}
 * unless another is set) gives the nodes their coordinates.</li>
 * <li>Each arc leaves its source at the bottom side and enters its target at the top side, the
 * ports of a side spread over it in the order of the arcs' other ends ({@link PortPlacer}); between two layers the
 * arc runs down, across on a track of its own and down again, so that every segment is vertical
 * or horizontal; an arc within one layer runs below it and back up into its target's bottom side. The
 * self-loops go around the sides of their nodes ({@link SelfLoopRouter}).</li>
 * </ol>
 * Reversed arcs are turned back at the end, their routes with them.
 */
public class HierarchicLayerer extends MultiStageLayouter implements Assigner {
    /**
     * The connected component of each node (from 0), while a layout runs.
     */
    IntMap trackIndex;

    private LayoutGraph graph;
    private Layerer layerer = new DefaultLayerer();
    private Assigner sequencer = this;
    private AlignmentLayouter placer = new MinimumDistanceAlignmentLayouter(new CompactionLayout());
    private double nodeDistance = 30;
    private double layerDistance = 40;
    private double selfLoopDistance = 10;
    private int sweeps = 8;

    public Layerer getLayerer() {
        return layerer;
    }

    public void setLayerer(Layerer layerer) {
        this.layerer = layerer;
    }

    public Assigner getSequencer() {
        return sequencer;
    }

    /**
     * The sequencer; null stands for this layouter's own.
     */
    public void setSequencer(Assigner sequencer) {
        this.sequencer = sequencer == null ? this : sequencer;
    }

    public AlignmentLayouter getPlacer() {
        return placer;
    }

    public void setPlacer(AlignmentLayouter placer) {
        this.placer = placer;
    }

    public double getNodeDistance() {
        return nodeDistance;
    }

    /**
     * The horizontal distance between neighbours in a layer.
     */
    public void setNodeDistance(double nodeDistance) {
        this.nodeDistance = nodeDistance;
    }

    public double getLayerDistance() {
        return layerDistance;
    }

    /**
     * The vertical distance between layers; it grows where more horizontal tracks are needed.
     */
    public void setLayerDistance(double layerDistance) {
        this.layerDistance = layerDistance;
    }

    /**
     * The number of sweeps over the layers the own sequencer makes.
     */
    public void setSweeps(int sweeps) {
        this.sweeps = sweeps;
    }

    /**
     * The graph of the running layout.
     */
    static LayoutGraph dataOf(HierarchicLayerer owner) {
        return owner.graph;
    }

    boolean accepts(LayoutGraph graph) {
        return true;
    }

    protected boolean needsPreparation(LayoutGraph graph) {
        return accepts(graph);
    }

    protected void prepareGraph(LayoutGraph graph) {
        arrange(graph);
    }

    void arrange(LayoutGraph g) {
        if (g.isEmpty())
            return;
        graph = g;
        trackIndex = g.newIntMap();
        GraphUtil.countComponents(g, trackIndex);
        // the self-loops are out of the graph until the other arcs have their routes
        SelfLoopRouter loops = new SelfLoopRouter(g);
        loops.commit();
        IntMap layers = g.newIntMap();
        NodeList reversed = new NodeList();
        int count = layerer.assignLayers(g, layers, reversed);

        // a chain of dummy nodes for every arc that spans more than one layer
        Map chains = new java.util.LinkedHashMap();
        IntMap dummy = g.newIntMap();
        Arc[] arcs = g.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            int from = layers.getInt(a.getSource()), to = layers.getInt(a.getTarget());
            if (to - from <= 1)
                continue;
            List chain = new ArrayList();
            Node last = a.getSource();
            for (int l = from + 1; l < to; l++) {
                Node d = g.createNode();
                g.getNodeBox(d).setSize(0, 0);
                layers.setInt(d, l);
                dummy.setBool(d, true);
                Arc part = g.createEdge(last, d);
                chain.add(part);
                last = d;
            }
            chain.add(g.createEdge(last, a.getTarget()));
            chains.put(a, chain);
            g.removeArc(a);
        }
        count = dropEmptyLayers(g, layers, count);

        Bundle[] rows = sequencer.assignBounds(g, layers, count);
        placer.setHorizontalDistance(nodeDistance);
        placer.setMinimumDistance(nodeDistance / 2);
        placer.setVerticalDistance(layerDistance);
        placer.setExcludedNodes(dummy);
        placer.layout(g, rows, layers);

        route(g, rows, layers, count, dummy);

        // the long arcs back, with the route their chains took
        for (java.util.Iterator it = chains.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Arc a = (Arc) e.getKey();
            List chain = (List) e.getValue();
            List points = new ArrayList();
            for (int k = 0; k < chain.size(); k++) {
                List part = pointsOf(g, (Arc) chain.get(k));
                points.addAll(k == 0 ? part : part.subList(1, part.size()));
            }
            g.reInsertEdge(a);
            for (int k = 0; k < chain.size() - 1; k++)
                g.removeNode(((Arc) chain.get(k)).getTarget());
            g.setEdgePath(a, new RouteQuery(withoutStraightBends(points)));
        }
        loops.applyRoutes();
        // the arcs' ports take the top and bottom sides, so a loop leaves and enters its node at
        // the left side where its port constraints name no side
        Object[] keys = {LayoutKeys.SOURCE_PORT_CONSTRAINT, LayoutKeys.TARGET_PORT_CONSTRAINT};
        Attributes[] given = new Attributes[keys.length];
        for (int i = 0; i < keys.length; i++) {
            final Attributes own = given[i] = g.getAttributes(keys[i]);
            g.setAttribute(keys[i], new AbstractFilter() {
                public Object get(Object arc) {
                    PortConstraint c = own == null ? null : (PortConstraint) own.get(arc);
                    return (c == null || c.getSide() == 0) && ((Arc) arc).isLoop() ? PortConstraint.of((byte) 8) : c;
                }
            });
        }
        loops.assignArcs();
        // the ends on a side spread evenly over it, each loop a step further out than the one before
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
            if (loops.hasRing(it.getFirst())) {
                SideRing ring = loops.ringOf(it.getFirst());
                for (int k = 0; k < ring.sides.length; k++) {
                    double step = ring.sideLength(k / 3) / (ring.portCountOnSide(k / 3) + 1);
                    ring.sides[k].setSpacing(step);
                    ring.sides[k].setBaseOffset(step);
                    ring.sides[k].setUniformSpacing(selfLoopDistance);
                }
            }
        loops.routeArcs();
        loops.release();
        for (int i = 0; i < keys.length; i++)
            if (given[i] == null)
                g.removeAttribute(keys[i]);
            else
                g.setAttribute(keys[i], given[i]);
        for (int k = 0; k < reversed.size(); k++) {
            Arc a = (Arc) reversed.get(k);
            List points = pointsOf(g, a);
            java.util.Collections.reverse(points);
            g.reverseArc(a);
            g.setEdgePath(a, new RouteQuery(points));
        }
        g.disposeIntMap(dummy);
        g.disposeIntMap(layers);
        g.disposeIntMap(trackIndex);
        trackIndex = null;
        graph = null;
    }

    /**
     * Closes the gaps of the layers no node, dummies counted, lies in (a layerer may leave such gaps,
     * as a constraint that keeps two nodes some layers apart does); returns the number of layers left.
     */
    private static int dropEmptyLayers(LayoutGraph g, IntMap layers, int count) {
        int[] newIndex = new int[count];
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
            newIndex[layers.getInt(it.getFirst())] = 1;
        int left = 0;
        for (int l = 0; l < count; l++)
            newIndex[l] = newIndex[l] == 0 ? -1 : left++;
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
            layers.setInt(it.getFirst(), newIndex[layers.getInt(it.getFirst())]);
        return left;
    }

    /**
     * The source end, the bends and the target end of the arc.
     */
    private static List pointsOf(LayoutGraph g, Arc a) {
        List points = new ArrayList();
        points.add(g.computeSourceAnchor(a));
        points.addAll(g.getEdgePath(a).getPoints());
        points.add(g.computeTargetAnchor(a));
        return points;
    }

    /**
     * The points without those that lie on the line through their neighbours.
     */
    private static List withoutStraightBends(List points) {
        List result = new ArrayList();
        for (int i = 0; i < points.size(); i++) {
            Distance p = (Distance) points.get(i);
            if (i > 0 && i + 1 < points.size()) {
                Distance a = (Distance) result.get(result.size() - 1), b = (Distance) points.get(i + 1);
                if (Math.abs((p.x - a.x) * (b.y - a.y) - (p.y - a.y) * (b.x - a.x)) < 1e-9)
                    continue;
            }
            result.add(p);
        }
        return result;
    }

    /**
     * Ports along the bottom and top sides, and the tracks between the layers.
     */
    private void route(LayoutGraph g, Bundle[] rows, IntMap layers, int count, IntMap dummy) {
        // the ports of the nodes (not the dummies) spread over their sides in the order of the arcs' other ends
        PortPlacer.assignPortOrder(g, rows, dummy);
        Map sourceX = new HashMap(), targetX = new HashMap();
        Arc[] arcs = g.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            sourceX.put(arcs[i], Double.valueOf(g.getSourcePointAbs(arcs[i]).getX()));
            targetX.put(arcs[i], Double.valueOf(g.getTargetPointAbs(arcs[i]).getX()));
        }
        // the lowest bottom and highest top of each layer
        double[] bottom = new double[count], top = new double[count];
        Arrays.fill(bottom, -Double.MAX_VALUE);
        Arrays.fill(top, Double.MAX_VALUE);
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            Node v = it.getFirst();
            int l = layers.getInt(v);
            bottom[l] = Math.max(bottom[l], g.getNodeY(v) + g.getNodeHeight(v));
            top[l] = Math.min(top[l], g.getNodeY(v));
        }
        // the arcs between each pair of layers that need a horizontal part get a track each
        List[] across = new List[count];
        for (int l = 0; l < count; l++)
            across[l] = new ArrayList();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            double sx = ((Double) sourceX.get(a)).doubleValue();
            double tx = ((Double) targetX.get(a)).doubleValue();
            if (Math.abs(sx - tx) > 1e-9)
                across[layers.getInt(a.getSource())].add(a);
        }
        double shift = 0;
        for (int l = 0; l < count; l++) {
            final Map px = sourceX, pt = targetX;
            List list = across[l];
            // the upper tracks go to the arcs running left whose source lies further left and to the
            // arcs running right whose source lies further right, so that no arc runs down through
            // the track of one beside it
            java.util.Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return Double.compare(key(o1), key(o2));
                }

                private double key(Object a) {
                    double sx = ((Double) px.get(a)).doubleValue();
                    return ((Double) pt.get(a)).doubleValue() > sx ? -sx : sx;
                }
            });
            double gap = l + 1 < count ? top[l + 1] + shift - bottom[l] - shift : 0;
            double needed = (list.size() + 1) * (layerDistance / 4);
            double extra = Math.max(0, needed - gap);
            // moves the layers below down when the tracks need more room
            if (extra > 0) {
                for (int k = l + 1; k < rows.length; k++)
                    for (NodeIterator it = rows[k].newCursor(); it.hasCurrent(); it.next())
                        g.moveNode(it.getFirst(), 0, extra);
                gap += extra;
            }
            double y0 = bottom[l] + shift;
            shift += extra;
            for (int k = 0; k < list.size(); k++) {
                Arc a = (Arc) list.get(k);
                double y = y0 + gap * (k + 1) / (list.size() + 1);
                double sx = ((Double) sourceX.get(a)).doubleValue();
                double tx = ((Double) targetX.get(a)).doubleValue();
                List bends = new ArrayList();
                bends.add(new Distance(sx, y));
                bends.add(new Distance(tx, y));
                g.setEdgeBends(a, new RouteQuery(bends));
            }
        }
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            double sx = ((Double) sourceX.get(a)).doubleValue();
            double tx = ((Double) targetX.get(a)).doubleValue();
            Node s = a.getSource(), t = a.getTarget();
            g.setEdgeSourcePoint(a, new Distance(sx - g.getCenterX(s), g.getNodeHeight(s) / 2));
            // an arc within one layer (as layer constraints may ask) runs below it and enters its
            // target at the bottom side too
            double side = layers.getInt(s) == layers.getInt(t) ? 1 : -1;
            g.setEdgeTargetPoint(a, new Distance(tx - g.getCenterX(t), side * g.getNodeHeight(t) / 2));
            if (Math.abs(sx - tx) <= 1e-9)
                g.setEdgeBends(a, new RouteQuery());
        }
    }

    /**
     * The own sequencer: the nodes of the first layer in the order they come, then sweeps down
     * and up the layers, each ordering a layer by the mean position of its nodes' neighbours in
     * the layer before; the order with the fewest crossings wins.
     */
    public Bundle[] assignBounds(LayoutGraph g, IntMap layers, int count) {
        final List[] order = new List[count];
        for (int l = 0; l < count; l++)
            order[l] = new ArrayList();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
            order[layers.getInt(it.getFirst())].add(it.getFirst());
        final double[] pos = new double[g.nodeCount()];
        number(order, pos);
        List[] best = copy(order);
        long bestCrossings = crossings(order, pos, layers);
        for (int s = 0; s < sweeps && bestCrossings > 0; s++) {
            boolean down = s % 2 == 0;
            for (int k = 1; k < count; k++) {
                int l = down ? k : count - 1 - k;
                final double[] mean = new double[g.nodeCount()];
                List layer = order[l];
                for (int i = 0; i < layer.size(); i++) {
                    Node v = (Node) layer.get(i);
                    double sum = 0;
                    int n = 0;
                    for (Arc a = down ? v.firstInEdge() : v.firstOutEdge(); a != null; a = down ? a.nextIn() : a.nextOut()) {
                        sum += pos[a.opposite(v).getIndex()];
                        n++;
                    }
                    mean[v.getIndex()] = n == 0 ? pos[v.getIndex()] : sum / n;
                }
                java.util.Collections.sort(layer, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return Double.compare(mean[((Node) o1).getIndex()], mean[((Node) o2).getIndex()]);
                    }
                });
                for (int i = 0; i < layer.size(); i++)
                    pos[((Node) layer.get(i)).getIndex()] = i;
            }
            long c = crossings(order, pos, layers);
            if (c < bestCrossings) {
                bestCrossings = c;
                best = copy(order);
            }
        }
        Bundle[] rows = new Bundle[count];
        for (int l = 0; l < count; l++)
            rows[l] = new Bundle(best[l].iterator());
        return rows;
    }

    private static void number(List[] order, double[] pos) {
        for (int l = 0; l < order.length; l++)
            for (int i = 0; i < order[l].size(); i++)
                pos[((Node) order[l].get(i)).getIndex()] = i;
    }

    private static List[] copy(List[] order) {
        List[] c = new List[order.length];
        for (int l = 0; l < order.length; l++)
            c[l] = new ArrayList(order[l]);
        return c;
    }

    /**
     * The number of pairs of arcs between neighbouring layers that cross.
     */
    private static long crossings(List[] order, double[] pos, IntMap layers) {
        long c = 0;
        for (int l = 0; l + 1 < order.length; l++) {
            List ends = new ArrayList();
            for (int i = 0; i < order[l].size(); i++) {
                Node v = (Node) order[l].get(i);
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    if (layers.getInt(a.getTarget()) == l + 1)
                        ends.add(new double[] {pos[v.getIndex()], pos[a.getTarget().getIndex()]});
            }
            for (int i = 0; i < ends.size(); i++)
                for (int j = i + 1; j < ends.size(); j++) {
                    double[] p = (double[]) ends.get(i), q = (double[]) ends.get(j);
                    if ((p[0] - q[0]) * (p[1] - q[1]) < 0)
                        c++;
                }
        }
        return c;
    }
}
