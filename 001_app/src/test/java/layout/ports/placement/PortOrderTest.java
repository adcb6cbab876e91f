package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.PortConstraint;
import layout.balanced.PortPlacer;
import mirira.LayerList;

/**
 * Port placement after node placement: the comparators of {@link ComparatorFactory} order
 * the ends at a node by the other ends' places in their layer, parallel arcs by their port columns,
 * and {@link PortPlacer} spreads the ports over the side facing the next layer in that order.
 */
class PortOrderTest {

    @Test
    void portsFollowTheOtherEndsPlacesAndParallelArcsKeepTheirColumns() {
        DefaultGraph g = new DefaultGraph();
        Node s = g.createNode(), left = g.createNode(), right = g.createNode();
        g.getNodeBox(s).setSize(90, 30);
        g.getNodeBox(left).setSize(60, 30);
        g.getNodeBox(left).setLocation(-60, 100);
        g.getNodeBox(right).setSize(60, 30);
        g.getNodeBox(right).setLocation(60, 100);
        Arc toRight = g.createEdge(s, right), second = g.createEdge(s, left), first = g.createEdge(s, left);
        int[] rank = {0, 1, 1}, index = {0, 0, 1};
        byte[] sign = new byte[3], altSign = new byte[3];
        Arrays.fill(sign, ComparatorFactory.NONE);
        Arrays.fill(altSign, ComparatorFactory.NONE);
        // the parallel arcs' columns at both ends: "first" stands left of "second"
        int[] column = new int[3], altColumn = new int[3];
        column[first.getIndex()] = altColumn[first.getIndex()] = 4;
        column[second.getIndex()] = altColumn[second.getIndex()] = 8;
        ComparatorFactory factory = ComparatorFactory.create(rank, index, sign, column, altSign, altColumn,
            ComparatorFactory.BYTE_ORDER, ComparatorFactory.ORDER_DEFAULT);
        IntMap skipped = g.newIntMap();
        PortPlacer.spreadPortsSorted(g, skipped, factory.createRowComparator(true), factory.createRowComparator(false));

        double[] out = new double[3];
        Arc[] order = {first, second, toRight};
        for (int i = 0; i < order.length; i++) {
            Distance p = g.getSourcePointAbs(order[i]);
            assertEquals(30, p.getY(), 1e-9, "on the bottom side");
            out[i] = p.getX();
        }
        assertEquals(Arrays.toString(new double[] {15, 45, 75}), Arrays.toString(out));
        Distance in1 = g.getTargetPointAbs(first), in2 = g.getTargetPointAbs(second);
        assertEquals(100, in1.getY(), 1e-9, "on the top side");
        assertTrue(in1.getX() < in2.getX(), "parallel arcs enter in the order they leave: " + in1 + " " + in2);
    }

    /**
     * The factory made from the rows reads the source sides of all arcs leaving a node (it walked
     * them on the wrong link, so only the first arc had its side), with side arrays as long as the
     * arcs (they were as long as the nodes).
     */
    @Test
    void factoryFromTheRowsOrdersParallelArcsByTheSidesTheyLeaveAt() {
        DefaultGraph g = new DefaultGraph();
        Node s = g.createNode(), left = g.createNode(), right = g.createNode();
        Arc south = g.createEdge(s, left), north = g.createEdge(s, left);
        g.createEdge(s, right);
        g.createEdge(s, right);
        final Arc[] constrained = {south, north};
        final PortConstraint[] sides = {PortConstraint.of((byte) 2), PortConstraint.of((byte) 1)};
        LayerList rows = new LayerList(null);
        rows.insert((byte) 0, 0).addNode(s);
        rows.insert((byte) 0, 1).addNode(left);
        rows.get(1).addNode(right);
        NodeEdgeInfoProvider info = new NodeEdgeInfoProvider() {
            public PortInfo getNodeInfo(Node node) {
                return null;
            }

            public EdgeDirection getEdgeInfo(final Arc edge) {
                return (EdgeDirection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {EdgeDirection.class},
                    (proxy, method, args) -> method.getName().equals("getSourcePortConstraint")
                        ? (edge == constrained[0] ? sides[0] : edge == constrained[1] ? sides[1] : null) : null);
            }
        };
        ComparatorFactory factory = ComparatorFactory.createFromLayers(g, rows, info, new int[3], new int[3], null, null, null,
            null, ComparatorFactory.BYTE_ORDER, ComparatorFactory.ORDER_DEFAULT);
        Arc[] into = {north, south};
        Arrays.sort(into, factory.createRowComparator(true));
        assertEquals(Arrays.asList(south, north), Arrays.asList(into), "the south end (LEFT) before the north end (RIGHT)");

        // ends fixed on the bottom side take their columns in the order of their x (they were
        // sorted by y, which all share, so the columns went by the order the arcs were made in)
        g = new DefaultGraph();
        s = g.createNode();
        left = g.createNode();
        g.getNodeBox(s).setSize(90, 30);
        Arc at20 = g.createEdge(s, left), at60 = g.createEdge(s, left);
        g.setSourceOffset(at60, new Distance(60, 30));
        g.setSourceOffset(at20, new Distance(20, 30));
        constrained[0] = at60;
        constrained[1] = at20;
        sides[0] = sides[1] = PortConstraint.create((byte) 2, true);
        rows = new LayerList(null);
        rows.insert((byte) 0, 0).addNode(s);
        rows.insert((byte) 0, 1).addNode(left);
        factory = ComparatorFactory.createFromLayers(g, rows, info, new int[2], new int[2], null, null, null, null,
            ComparatorFactory.BYTE_ORDER, ComparatorFactory.ORDER_DEFAULT);
        into = new Arc[] {at60, at20};
        Arrays.sort(into, factory.createRowComparator(true));
        assertEquals(Arrays.asList(at20, at60), Arrays.asList(into), "the end at x 20 before the one at x 60");
    }

    /**
     * With the key comparison of the sides, an end without a side (NONE) stands among the others
     * as a centred one, so the ends that have a side still come in the order of their sides.
     */
    @Test
    void keyedSidesKeepTheirOrderAroundAnEndWithoutASide() {
        DefaultGraph g = new DefaultGraph();
        Node s = g.createNode(), t = g.createNode();
        Arc right = g.createEdge(s, t), none = g.createEdge(s, t), left = g.createEdge(s, t);
        byte[] sign = new byte[3];
        sign[right.getIndex()] = ComparatorFactory.RIGHT;
        sign[none.getIndex()] = ComparatorFactory.NONE;
        sign[left.getIndex()] = ComparatorFactory.LEFT;
        ComparatorFactory factory = ComparatorFactory.create(new int[2], new int[2], sign, new int[3], new byte[3],
            new int[3], ComparatorFactory.BYTE_KEY, ComparatorFactory.ORDER_DEFAULT);
        Arc[] ends = {right, none, left};
        ArraySorter.sort(ends, factory.createRowComparator(true));
        assertEquals(Arrays.asList(left, none, right), Arrays.asList(ends), "LEFT, then NONE as centred, then RIGHT");
    }
}
