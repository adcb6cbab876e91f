package app.example;

import app.algorithm.OrganicEdgeRouterProvider;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * The organic edge router module (ORGANIC_EDGE_ROUTER): three nodes in a row with an arc from the
 * first to the last through the middle one, and a free arc with a bend. The arc through the node
 * is routed around it, the minimal distance away; the free arc keeps its bend while only the
 * necessary arcs are routed, and is drawn straight when all are. With moving nodes allowed, two
 * nodes closer than the minimal distance are first moved apart.
 */
class OrganicRouterExample {
    static void run() {
        String[][] settings = {{"ROUTE_ONLY_NECESSARY", "true"}, {"ROUTE_ONLY_NECESSARY", "false"}, {"ALLOW_MOVING_NODES", "true"}};
        for (int k = 0; k < settings.length; k++) {
            EditableValue graph = new EditableValue();
            Node a = graph.createNode(0, 0, 30, 30, "A");
            Node b = graph.createNode(100, 0, 30, 30, "B");
            Node c = graph.createNode(200, 0, 30, 30, "C");
            Node d = graph.createNode(0, 100, 30, 30, "D");
            Node e = graph.createNode(k == 2 ? 35 : 200, 100, 30, 30, "E");
            Arc through = graph.createDefaultEdge(a, c);
            Arc free = graph.createDefaultEdge(d, e);
            graph.setEdgeRoute(free, new EdgeList(new Object[] {new Distance(100, 150)}));
            OrganicEdgeRouterProvider module = new OrganicEdgeRouterProvider();
            module.getSettings().set("MINIMAL_NODE_DISTANCE", new Integer(20));
            module.getSettings().set(settings[k][0], Boolean.valueOf(settings[k][1]));
            module.runSync(graph);
            System.out.println(settings[k][0] + "=" + settings[k][1] + ": A-C " + graph.getEdgeFullPoints(through)
                + ", D-E " + graph.getEdgeFullPoints(free) + "; B " + graph.getNodeBounds(b) + ", D "
                + graph.getNodeBounds(d) + ", E " + graph.getNodeBounds(e));
        }
    }
}
