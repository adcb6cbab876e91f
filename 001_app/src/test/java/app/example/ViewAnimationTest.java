package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.algorithm.AbstractAlgorithm;
import app.graph.Node;
import app.layout2.GraphModelBuilder;
import app.overlay.Coordinate;
import app.overlay.EdgeConfig;
import app.overlay.EditableValue;

class ViewAnimationTest {

    static AbstractAlgorithm rotation() {
        AbstractAlgorithm module = ViewerExample.module("GRAPH_TRANSFORMER");
        ViewerExample.setOption(module, "OPERATION", "ROTATE");
        ViewerExample.setOption(module, "ROTATION_ANGLE", "90");
        return module;
    }

    static Coordinate view(EditableValue graph) {
        Coordinate view = new Coordinate(graph);
        view.setSize(640, 480);
        return view;
    }

    @Test
    void theLayoutResultMorphsIntoTheViewHalfwayAtHalfTimeAndEndsAtTheLayout() {
        EditableValue expected = ViewerExample.sampleGraph();
        rotation().runSync(expected);

        // the example's morph, played by the Timeline: the graph ends where the layout puts it
        EditableValue graph = ViewerExample.sampleGraph();
        ViewerExample.morph(view(graph), rotation(), 40);
        Node[] e = expected.getNodeArray(), g = graph.getNodeArray();
        for (int i = 0; i < g.length; i++) {
            assertEquals(expected.getX(e[i]), graph.getX(g[i]), 1e-6);
            assertEquals(expected.getY(e[i]), graph.getY(g[i]), 1e-6);
        }

        // the animation's steps: at half progress each node is halfway between start and layout
        EditableValue steps = ViewerExample.sampleGraph();
        double x0 = steps.getX(steps.firstNode()), y0 = steps.getY(steps.firstNode());
        GraphModelBuilder before = new GraphModelBuilder(steps);
        rotation().runSync(steps);
        double x1 = steps.getX(steps.firstNode()), y1 = steps.getY(steps.firstNode());
        GraphModelBuilder after = new GraphModelBuilder(steps);
        before.writeBack();
        EdgeConfig animation = new EdgeConfig(view(steps), after.createModelView());
        animation.start();
        animation.setProgress(0.5);
        assertEquals((x0 + x1) / 2, steps.getX(steps.firstNode()), 1e-6);
        assertEquals((y0 + y1) / 2, steps.getY(steps.firstNode()), 1e-6);
        animation.setProgress(1);
        animation.reset();
        assertEquals(x1, steps.getX(steps.firstNode()), 1e-6);
        assertEquals(y1, steps.getY(steps.firstNode()), 1e-6);
    }

    @Test
    void theModelOfAGraphSyncedAgainStillMirrorsEachNodeAndEdgeOnce() {
        EditableValue graph = ViewerExample.sampleGraph();
        GraphModelBuilder model = new GraphModelBuilder(graph);
        model.sync();
        assertEquals(graph.nodeCount(), model.nodeCount());
        assertEquals(graph.edgeCount(), model.edgeCount());
    }
}
