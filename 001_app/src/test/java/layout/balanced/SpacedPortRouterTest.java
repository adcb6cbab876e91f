package layout.balanced;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout.tree.BaseTreeLayouter;
import app.layout2.DefaultGraph;

/**
 * The tree layouter with {@link SpacedPortRouter} as its node placer: every child subtree stands
 * beside the one before, the spacing apart, and the parent over the middle of its children (it
 * placed only the first child: the loop went on to the arc before it).
 */
class SpacedPortRouterTest {

    @Test
    void childrenStandSideBySideAndTheParentOverTheirMiddle() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        for (int i = 1; i < n.length; i++)
            g.createEdge(n[0], n[i]);
        BaseTreeLayouter layouter = new BaseTreeLayouter();
        layouter.setStrategy(new SpacedPortRouter(10));
        layouter.doLayout(g);
        for (int i = 1; i < n.length; i++)
            assertEquals(40 * (i - 1), g.getNodeX(n[i]), 1e-9, "child " + i);
        // four children: the middle two stand at 40 and 80
        assertEquals(75, g.getCenterX(n[0]), 1e-9);
    }
}
