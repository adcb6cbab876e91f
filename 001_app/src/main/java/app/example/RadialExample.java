package app.example;

import app.algorithm.RadialLayoutProvider;
import app.graph.Arc;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * The radial layout module (RADIAL): a tree with two arcs across it, laid out around its most
 * central node, then with the hierarchical layering and bundled arcs; prints each node's layer
 * circle (distance from the centre) and angle, and each arc's bends.
 */
class RadialExample {
    static void run() {
        String[][] settings = {
            {"CENTER_CENTRAL", "LAYERING_BFS", "EDGE_ARC"},
            {"CENTER_DIRECTED", "LAYERING_HIERARCHICAL", "EDGE_BUNDLES"}};
        for (int k = 0; k < settings.length; k++) {
            EditableValue graph = new EditableValue();
            Node[] n = new Node[10];
            for (int i = 0; i < n.length; i++)
                n[i] = graph.createNode(0, 0, 30, 20, "N" + i);
            int[][] ends = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {2, 6}, {3, 7}, {3, 8}, {7, 9}, {4, 8}, {5, 6}};
            for (int i = 0; i < ends.length; i++)
                graph.createDefaultEdge(n[ends[i][0]], n[ends[i][1]]);
            RadialLayoutProvider module = new RadialLayoutProvider();
            module.getSettings().set("CENTER_STRATEGY", settings[k][0]);
            module.getSettings().set("LAYERING_STRATEGY", settings[k][1]);
            module.getSettings().set("EDGE_ROUTING_STRATEGY", settings[k][2]);
            module.runSync(graph);
            System.out.println(settings[k][0] + ", " + settings[k][1] + ", " + settings[k][2] + ":");
            StringBuilder s = new StringBuilder(" nodes (distance from node 0, degrees):");
            for (int i = 0; i < n.length; i++) {
                double dx = graph.getCenterX(n[i]) - graph.getCenterX(n[0]);
                double dy = graph.getCenterY(n[i]) - graph.getCenterY(n[0]);
                s.append(' ').append(i).append('(').append(Math.round(Math.hypot(dx, dy))).append(", ")
                 .append(Math.round(Math.toDegrees(Math.atan2(dy, dx)))).append(')');
            }
            System.out.println(s);
            Arc[] arcs = graph.getArcArray();
            for (int i = 0; i < arcs.length; i++)
                if (graph.getEdgePath(arcs[i]).length() > 2)
                    System.out.println(" arc " + arcs[i].getSource().getIndex() + "->" + arcs[i].getTarget().getIndex()
                        + ": " + graph.getEdgePath(arcs[i]));
        }
    }
}
