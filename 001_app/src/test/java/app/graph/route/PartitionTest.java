package app.graph.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.geom.Rect;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.DefaultGraph;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class PartitionTest {

    @Test
    void theAreaIsCutAtTheEntriesBordersIntoCellsEachWhollyInOrOutOfEachEntry() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode();
        DefaultStrategy partition = new DefaultStrategy();
        LabelStrategy strategy = new LabelStrategy(partition);
        List entries = new ArrayList();
        entries.add(strategy.register(new Rect(10, 10, 20, 20), a));
        entries.add(strategy.register(new Rect(20, 20, 30, 30), b));

        partition.arrange(entries, new Rect(0, 0, 100, 100));

        List all = strategy.itemsIn(new Rect(0, 0, 100, 100));
        assertEquals(25, all.size());
        double area = 0;
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            EdgeData cell = (EdgeData) it.next();
            area += cell.getWidth() * cell.getHeight();
            assertSame(partition, cell.getOwner());
        }
        assertEquals(100 * 100, area);
        assertEquals(4, strategy.itemsFor(a).size());
        assertEquals(4, strategy.itemsFor(b).size());
        List shared = partition.queryDirect(new Rect(21, 21, 1, 1));
        assertEquals(1, shared.size());
        assertEquals(2, strategy.getEdgeNodes((EdgeData) shared.get(0)).size());
        assertEquals(4, strategy.getEdges((EdgeData) shared.get(0)).size());
    }

    @Test
    void theRouteEdgesOfOneGroupShareOneSegmentOfTheCellsSearch() {
        SegmentSearch search = new SegmentSearch(new EdgeData(0, 0, 100, 100, null), 5, null);
        Interval span = new Interval(20, 40);
        List routes = new ArrayList();
        Group group = new Group(span, routes);
        for (int i = 0; i < 2; i++) {
            RouteEdge edge = new RouteEdge(null, i, null, span, span, span, span);
            edge.setGroup(group);
            routes.add(edge);
        }
        EdgeList edges = new EdgeList(routes.iterator());
        search.addEntry(new EdgeSegment() {
            public EdgeData getLayer() { return null; }
            public EdgeList getEdgeList() { return edges; }
            public byte getKind() { return 0; }
        }, "path", new DefaultGraph());
        assertEquals(1, SegmentSearch.lowSegmentsOf(search).size());
    }
}
