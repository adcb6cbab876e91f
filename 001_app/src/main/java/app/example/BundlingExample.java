package app.example;

import app.algorithm.EdgeBundlingStage;
import app.graph.Arc;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * The edge bundling module (EDGE_BUNDLING_STAGE): four nodes on the left, each joined to one of
 * four nodes on the right; the four arcs are drawn together into a bundle in their middle. Then
 * again with only two arcs selected and the scope of selected edges: the others stay straight.
 */
class BundlingExample {
    static void run() {
        for (int k = 0; k < 2; k++) {
            EditableValue graph = new EditableValue();
            Arc[] arcs = new Arc[4];
            for (int i = 0; i < arcs.length; i++) {
                Node left = graph.createNode(0, 60 * i, 30, 20, "L" + i);
                Node right = graph.createNode(600, 60 * ((i + 2) % 4), 30, 20, "R" + i);
                arcs[i] = graph.createDefaultEdge(left, right);
            }
            EdgeBundlingStage module = new EdgeBundlingStage();
            if (k == 1) {
                graph.setSelected(arcs[0], true);
                graph.setSelected(arcs[1], true);
                module.getSettings().set("SCOPE", "SCOPE_SELECTED_EDGES");
            }
            module.runSync(graph);
            System.out.println(k == 0 ? "all edges:" : "selected edges 0 and 1:");
            for (int i = 0; i < arcs.length; i++) {
                int bends = graph.getEdgePath(arcs[i]).length();
                System.out.println(" arc " + i + ": " + bends + " bends"
                    + (bends == 0 ? "" : ", middle " + graph.getEdgePath(arcs[i]).getPoint(bends / 2)));
            }
        }
    }
}
