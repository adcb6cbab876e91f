package graph.layout.labels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;

class LabelLayoutTest {

    @Test
    void subtreesArePulledToTheirParentsKeepingTheMarginAndTheirLabelsClear() {
        DefaultGraph g = new DefaultGraph();
        Node root = g.createNode(), x = g.createNode(), y = g.createNode(), z = g.createNode();
        for (Node v : new Node[] {root, x, y, z})
            g.getNodeBox(v).setSize(30, 30);
        g.getNodeBox(x).setLocation(300, 0);
        g.getNodeBox(y).setLocation(0, 300);
        g.getNodeBox(z).setLocation(600, 0);
        g.createEdge(root, x);
        g.createEdge(root, y);
        g.createEdge(x, z);
        IntMap boxes = g.newIntMap();
        EdgeList xLabels = new EdgeList();
        xLabels.add(new Rect(-75, -5, 50, 10));
        boxes.set(x, xLabels);
        g.setAttribute(LabelLayout.nodeToLabelBoxesKey, boxes);

        LabelLayout layout = new LabelLayout();
        layout.doLayout(g);

        assertEquals(0, g.getX(root), 1e-9, "the root stays");
        // y halves its way in while its box, grown by the margin 10, meets nothing: 300 -> 46.875
        assertEquals(46.875, g.getY(y), 1e-9);
        assertEquals(0, g.getX(y), 1e-9);
        // x's label (50 wide, 75 left of its centre) must clear the root: x stops at 93.75, not 46.875
        assertEquals(93.75, g.getX(x), 1e-9);
        assertTrue(g.getCenterX(x) - 75 > 30, "the label is clear of the root");
        // z came along with x and was then pulled to it
        assertEquals(140.625, g.getX(z), 1e-9);
        assertEquals(0, g.getY(z), 1e-9);
    }

    @Test
    void aTreeCanBeLaidOutAndAnEmptyGraphCannot() {
        DefaultGraph g = new DefaultGraph();
        assertFalse(new LabelLayout().canLayout(g));
        g.createEdge(g.createNode(), g.createNode());
        assertTrue(new LabelLayout().canLayout(g));
    }

    @Test
    void childCandidatesOfTwoArcsMeetWhereTheirSegmentsOverlapOnOneLine() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        Arc ab = g.createEdge(a, b), bc = g.createEdge(b, c);
        LabelLayout layout = new LabelLayout();
        layout.doLayout(g);
        Candidate first = new Candidate(layout, ab, 101, new SweepInput(new Distance(0, 0), new Distance(10, 10)), Candidate.FLAG_CHILD);
        first.setMarked(true);
        CandidateCollector onOneLine = new CandidateCollector(layout, false);
        onOneLine.accept(first, new Candidate(layout, bc, 102, new SweepInput(new Distance(5, 5), new Distance(15, 15)), Candidate.FLAG_CHILD));
        assertTrue(onOneLine.isChanged(), "collinear segments sharing (5,5)-(10,10) meet");
        CandidateCollector parallel = new CandidateCollector(layout, false);
        parallel.accept(first, new Candidate(layout, bc, 103, new SweepInput(new Distance(5, 4), new Distance(15, 14)), Candidate.FLAG_CHILD));
        assertFalse(parallel.isChanged(), "parallel segments apart do not");
    }
}
