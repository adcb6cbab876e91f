package familytree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.routing.LayoutKeys;

class FamilyTreeLayoutTest {
    private final DefaultGraph g = new DefaultGraph();
    private final IntMap types = IntMaps.newMap();

    private Node node(String type) {
        Node v = g.createNode();
        boolean family = FamilyTreeHost.TYPE_FAMILY.equals(type);
        g.getNodeBox(v).setSize(family ? 10 : 40, family ? 10 : 30);
        types.set(v, type);
        return v;
    }

    @Test
    void partnersStandBesideTheirFamilyNodeAndChildrenBelowIt() {
        Node pa = node("MALE"), ma = node("FEMALE"), famA = node("FAMILY");
        Node son = node("MALE"), daughter = node("FEMALE");
        Node pb = node("MALE"), mb = node("FEMALE"), famB = node("FAMILY");
        Node wife = node("FEMALE"), famC = node("FAMILY"), kid = node("MALE");
        g.createEdge(pa, famA);
        g.createEdge(ma, famA);
        Arc toSon = g.createEdge(famA, son);
        g.createEdge(famA, daughter);
        g.createEdge(pb, famB);
        g.createEdge(mb, famB);
        g.createEdge(famB, wife);
        g.createEdge(son, famC);
        g.createEdge(wife, famC);
        Arc toKid = g.createEdge(famC, kid);
        g.setAttribute(FamilyTreeHost.DP_KEY_FAMILY_TYPE, types);
        int nodes = g.nodeCount();

        new FamilyTreeHost().doLayout(g);

        // the family groups made for the run are gone, and so are the grouping keys
        assertEquals(nodes, g.nodeCount());
        assertNull(g.getAttribute(LayoutKeys.PARENT_ID));
        // partners and their family node in one layer, the family node between them
        Node[][] families = {{pa, famA, ma}, {pb, famB, mb}, {son, famC, wife}};
        for (int i = 0; i < families.length; i++) {
            Node p = families[i][0], f = families[i][1], q = families[i][2];
            assertEquals(g.getCenterY(p), g.getCenterY(f), 1e-9);
            assertEquals(g.getCenterY(q), g.getCenterY(f), 1e-9);
            assertTrue(Math.min(g.getCenterX(p), g.getCenterX(q)) < g.getCenterX(f)
                && g.getCenterX(f) < Math.max(g.getCenterX(p), g.getCenterX(q)), "family " + i);
        }
        // the man left of the woman in the first generation
        assertTrue(g.getCenterX(pa) < g.getCenterX(ma));
        // generations from top to bottom
        assertTrue(g.getNodeY(son) > g.getNodeY(famA) + 10);
        assertTrue(g.getNodeY(kid) > g.getNodeY(famC) + 10);
        assertEquals(g.getCenterY(son), g.getCenterY(daughter), 1e-9);
        // children are entered at the top centre, family nodes left at the bottom
        Distance end = g.computeTargetAnchor(toSon);
        assertEquals(g.getCenterX(son), end.x, 1e-9);
        assertEquals(g.getNodeY(son), end.y, 1e-9);
        assertEquals(g.getNodeY(famC) + 10, g.computeSourceAnchor(toKid).y, 1e-9);
        // no two nodes overlap
        Node[] all = g.getNodeArray();
        for (int i = 0; i < all.length; i++)
            for (int j = i + 1; j < all.length; j++)
                assertFalse(g.getNodeBounds(all[i]).intersects(g.getNodeBounds(all[j])), i + " overlaps " + j);
    }

    @Test
    void withoutFamilyNodesTheGraphIsLayered() {
        Node a = node("MALE"), b = node("FEMALE"), c = node("MALE");
        g.createEdge(a, b);
        g.createEdge(a, c);
        new FamilyTreeHost().doLayout(g);
        assertTrue(g.getNodeY(b) > g.getNodeY(a) + 30);
        assertEquals(g.getNodeY(b), g.getNodeY(c), 1e-9);
        assertEquals(3, g.nodeCount());
    }
}
