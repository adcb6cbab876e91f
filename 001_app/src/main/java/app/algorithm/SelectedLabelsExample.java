package app.algorithm;

import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.DefaultGraph;
import app.layout2.EdgeLabel;
import app.layout2.RotatedSliderModel;
import app.layout2.Vertex;
import app.example.LibraryExamples;

/**
 * The library example's layout of the edges at selected nodes: {@link SelectedLabelsLayout} is
 * package-private, so the example reaches it from inside this package.
 */
public final class SelectedLabelsExample {
    private SelectedLabelsExample() {
    }

    /**
     * Five nodes placed by hand (0 top left, 1 top right, 2 in the middle, 3 bottom left, 4 bottom
     * right), the arcs 0->4, 1->3 and 3->4 straight, each with a label; node 0 selected.
     */
    static DefaultGraph graph() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        int[][] ends = {{0, 4}, {1, 3}, {3, 4}};
        for (int i = 0; i < ends.length; i++) {
            Arc a = g.createEdge(n[ends[i][0]], n[ends[i][1]]);
            EdgeLabel label = new EdgeLabel();
            label.setLabelModel(new DoubleRect(0, 10, 30, 10));
            label.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
            g.setMembers(a, new Vertex[] {label});
        }
        IntMap selected = g.newNodeMap();
        selected.setBool(n[0], true);
        g.setAttribute(CoreLayouter.SELECTED_NODES_KEY, selected);
        return g;
    }

    /** Lays out the arcs at the selected node 0 and their labels; prints every arc's route and label. */
    public static void run() {
        DefaultGraph g = graph();
        new SelectedLabelsLayout().doLayout(g);
        for (int i = 0; i < g.arcCount(); i++) {
            Arc a = g.getArcArray()[i];
            System.out.println(a.getSource().getIndex() + "->" + a.getTarget().getIndex() + ": " + g.getEdgeRoute(a)
                + ", label " + ((EdgeLabel) g.getEdgeArray(a)[0]).getLabelBounds());
        }
    }
}
