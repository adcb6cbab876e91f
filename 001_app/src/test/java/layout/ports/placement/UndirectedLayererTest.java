package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.DefaultGraph;
import app.layout2.PortConstraint;
import app.layout2.Spacing;
import layout.balanced.Flags;
import mirira.LayerList;

/**
 * The layered layout's leaves ({@link UndirectedLayerer}): the nodes hanging on a single arc of
 * weight 0 leave the graph before the layering and come back around their neighbour after it, in
 * the row above, below or beside it as the port constraints at their arc's ends ask.
 */
class UndirectedLayererTest {

    @Test
    void leavesComeBackAroundTheirNeighbourAsTheirPortsAsk() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), hub = g.createNode(), b = g.createNode();
        Node below = g.createNode(), left = g.createNode(), right = g.createNode();
        IntMap nodeInfo = g.newIntMap();
        CapacityMap edgeInfo = g.newCapacityMap(), weights = g.newCapacityMap();
        LayerList rows = new LayerList(null);
        Node[] layered = {a, hub, b};
        for (int i = 0; i < 3; i++) {
            Row row = rows.insert(Row.MODE_NODE, i);
            row.addNode(layered[i]);
        }
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next()) {
            NodeInfo info = new NodeInfo(null, null, null, Spacing.EMPTY);
            int index = Arrays.asList(layered).indexOf(c.node());
            if (index >= 0)
                info.setLayer(rows.get(index));
            nodeInfo.set(c.node(), info);
        }
        arc(g, edgeInfo, weights, a, hub, 1, null, null);
        arc(g, edgeInfo, weights, hub, b, 1, null, null);
        // the arc leaves the hub at its south side, enters the other at the hub's west side
        arc(g, edgeInfo, weights, hub, below, 0, PortConstraint.of((byte) 2), null);
        arc(g, edgeInfo, weights, left, hub, 0, null, PortConstraint.of((byte) 8));
        Arc free = arc(g, edgeInfo, weights, hub, right, 0, null, null);
        g.setAttribute(Flags.EDGE_GROUP_KEY, weights);
        List laid = new ArrayList(), passes = new ArrayList();
        LayoutHost host = (graph, infos, arc) -> laid.add(arc);
        PhaseRunner phases = (PhaseRunner) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PhaseRunner.class}, (proxy, m, args) -> passes.add(m.getName()));
        NodeEdgeInfoProvider infos = new InfoLookupProvider(nodeInfo, edgeInfo);
        UndirectedLayerer layerer = new UndirectedLayerer(host, phases, infos, g);

        layerer.assignLayers(g, null);
        assertEquals(3, g.nodeCount(), "the leaves are out while the others are layered");
        layerer.applyLayering(g, rows);
        assertEquals(6, g.nodeCount(), "and back after");
        List names = List.of(a, hub, b, below, left, right);
        assertEquals("[[a], [hub], [b]]", rowsOf(names, rows), "laid out later: no labels on their arcs");
        layerer.finishLayering(g, rows, null);
        assertEquals("[[a], [left, hub, right], [b, below]]", rowsOf(names, rows));
        assertEquals(2, ((PortInfo) nodeInfo.get(right)).getIndex());
        assertEquals(List.of("prepareRows", "flushRows", "finishRows", "flushRows", "finishRows"), passes);
        layerer.updateNodes(g);
        assertEquals(List.of(left.getFirstOut()), laid, "the arc of the leaf its port put beside the hub");
        assertTrue(g.containsArc(free));
    }

    private static Arc arc(DefaultGraph g, CapacityMap edgeInfo, CapacityMap weights, Node from, Node to, double weight,
            PortConstraint atSource, PortConstraint atTarget) {
        Arc arc = g.createEdge(from, to);
        weights.setDouble(arc, weight);
        edgeInfo.set(arc, Proxy.newProxyInstance(UndirectedLayererTest.class.getClassLoader(),
            new Class[] {EdgeDirection.class}, (proxy, m, args) -> switch (m.getName()) {
                case "getSourcePortConstraint" -> atSource;
                case "getTargetPortConstraint" -> atTarget;
                default -> m.getReturnType() == boolean.class ? false : null;
            }));
        return arc;
    }

    private static String rowsOf(List nodes, LayerList rows) {
        String[] names = {"a", "hub", "b", "below", "left", "right"};
        List result = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            List row = new ArrayList();
            for (NodeIterator c = rows.get(i).getNodes().nodes(); c.hasCurrent(); c.next())
                row.add(names[nodes.indexOf(c.node())]);
            result.add(row);
        }
        return result.toString();
    }

    /** The layer lists take each node's slot once, and a node of layer 0 or less none. */
    @Test
    void eachNodeGoesOnceIntoTheListOfItsLayer() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        EdgeList all = new EdgeList();
        Slot[] cells = new Slot[3];
        int[] layer = new int[3];
        cells[a.getIndex()] = all.append(a);
        cells[b.getIndex()] = all.append(b);
        cells[c.getIndex()] = all.append(c);
        layer[a.getIndex()] = 1;
        layer[b.getIndex()] = 2;
        EdgeList[] layers = {new EdgeList(), new EdgeList()};
        new LayerIndexVisitor(cells, layer, layers).visit(g);
        assertEquals(Arrays.asList(cells[a.getIndex()]), new ArrayList(layers[0]), "layer 1 holds a once");
        assertEquals(Arrays.asList(cells[b.getIndex()]), new ArrayList(layers[1]), "layer 2 holds b once");
    }
}
