package familytree;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;

/**
 * The family tree job of the library's example: three generations, two families marrying into a
 * third, laid out by {@link FamilyTreeHost}; prints where each person and family node went and the
 * route of every arc.
 */
public final class FamilyTreeExample {
    private final DefaultGraph graph = new DefaultGraph();
    private final IntMap types = IntMaps.newMap();
    private final Map names = new LinkedHashMap();

    private FamilyTreeExample() {
    }

    public static void run() {
        FamilyTreeExample x = new FamilyTreeExample();
        DefaultGraph g = x.graph;
        Node grandpa = x.node("Grandpa", FamilyTreeHost.TYPE_MALE), grandma = x.node("Grandma", FamilyTreeHost.TYPE_FEMALE);
        Node famA = x.node("famA", FamilyTreeHost.TYPE_FAMILY);
        Node son = x.node("Son", FamilyTreeHost.TYPE_MALE), daughter = x.node("Daughter", FamilyTreeHost.TYPE_FEMALE);
        Node otherPa = x.node("OtherPa", FamilyTreeHost.TYPE_MALE), otherMa = x.node("OtherMa", FamilyTreeHost.TYPE_FEMALE);
        Node famB = x.node("famB", FamilyTreeHost.TYPE_FAMILY);
        Node wife = x.node("Wife", FamilyTreeHost.TYPE_FEMALE), famC = x.node("famC", FamilyTreeHost.TYPE_FAMILY);
        Node kid1 = x.node("Kid1", FamilyTreeHost.TYPE_MALE), kid2 = x.node("Kid2", FamilyTreeHost.TYPE_FEMALE);
        g.createEdge(grandpa, famA);
        g.createEdge(grandma, famA);
        g.createEdge(famA, son);
        g.createEdge(famA, daughter);
        g.createEdge(otherPa, famB);
        g.createEdge(otherMa, famB);
        g.createEdge(famB, wife);
        g.createEdge(son, famC);
        g.createEdge(wife, famC);
        g.createEdge(famC, kid1);
        g.createEdge(famC, kid2);
        g.setAttribute(FamilyTreeHost.DP_KEY_FAMILY_TYPE, x.types);
        new FamilyTreeHost().doLayout(g);
        System.out.println("family tree of three generations (partners and their family node share a layer):");
        for (Iterator it = x.names.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Node v = (Node) e.getKey();
            System.out.println("  " + e.getValue() + " at (" + g.getNodeX(v) + ", " + g.getNodeY(v) + ")");
        }
        for (ArcIterator it = g.arcs(); it.hasCurrent(); it.next()) {
            Arc a = it.arc();
            System.out.println("  " + x.names.get(a.getSource()) + " -> " + x.names.get(a.getTarget()) + ": "
                + g.computeSourceAnchor(a) + " " + g.getEdgePath(a).getPoints() + " " + g.computeTargetAnchor(a));
        }
    }

    private Node node(String name, String type) {
        Node v = graph.createNode();
        boolean family = FamilyTreeHost.TYPE_FAMILY.equals(type);
        graph.getNodeBox(v).setSize(family ? 10 : 40, family ? 10 : 30);
        types.set(v, type);
        names.put(v, name);
        return v;
    }
}
