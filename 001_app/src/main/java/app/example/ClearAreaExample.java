package app.example;

import app.algorithm.ClearAreaLayoutStage;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * The clear-area module (CLEAR_AREA_LAYOUT): a 3 x 3 grid of nodes joined in rows, with a large
 * selected node put down over its middle; the other nodes are moved out of the area it takes up,
 * each alone (local), and then with the rows kept whole (preserve shapes, connected components)
 * and opened across the drawing (global).
 */
class ClearAreaExample {
    static void run() {
        String[][] settings = {{"LOCAL", "SINGLE"}, {"PRESERVE_SHAPES", "CONNECTED_COMPONENTS"}, {"GLOBAL", "SINGLE"}};
        for (int k = 0; k < settings.length; k++) {
            EditableValue graph = new EditableValue();
            Node[] n = new Node[9];
            for (int i = 0; i < n.length; i++) {
                n[i] = graph.createNode(60 * (i % 3), 60 * (i / 3), 30, 30, "N" + i);
                if (i % 3 > 0)
                    graph.createDefaultEdge(n[i - 1], n[i]);
            }
            Node area = graph.createNode(45, 45, 60, 50, "new");
            graph.setSelected(area, true);
            ClearAreaLayoutStage module = new ClearAreaLayoutStage();
            module.getSettings().set("STRATEGY", settings[k][0]);
            module.getSettings().set("COMPONENT_ASSIGNMENT_STRATEGY", settings[k][1]);
            module.runSync(graph);
            StringBuilder s = new StringBuilder(settings[k][0] + ", " + settings[k][1] + ": selected node at "
                + graph.getNodeBounds(area) + ", nodes at");
            for (int i = 0; i < n.length; i++)
                s.append(' ').append(i).append('(').append(graph.getNodeX(n[i])).append(", ").append(graph.getNodeY(n[i])).append(')');
            System.out.println(s);
        }
    }
}
