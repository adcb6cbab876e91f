package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.graph.Node;
import app.layout.tree.BaseTreeLayouter;
import app.layout2.DefaultGraph;
import org.junit.jupiter.api.Test;

class TreeLayoutsTest {
    @Test
    void configurationsPlaceTheTreeWithoutOverlapsAsTheyPromise() {
        AbstractTreeLayout[] layouts = {AbstractTreeLayout.ROOT_LAYOUT, AbstractTreeLayout.LEAF_LAYOUT,
            AbstractTreeLayout.FIXED_SPACING, AbstractTreeLayout.ROOT_SHIFT, AbstractTreeLayout.BINARY_FLIP,
            AbstractTreeLayout.BINARY_LAYOUT, AbstractTreeLayout.EVEN_SPLIT};
        DefaultGraph[] drawn = new DefaultGraph[layouts.length];
        Node[][] nodes = new Node[layouts.length][7];
        for (int k = 0; k < layouts.length; k++) {
            DefaultGraph g = TreeLayoutsExample.tree(nodes[k]);
            layouts[k].doLayoutOn(new BaseTreeLayouter(), g);
            drawn[k] = g;
            Node[] n = nodes[k];
            for (int i = 0; i < n.length; i++)
                for (int j = i + 1; j < n.length; j++)
                    assertTrue(!g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), k + ": " + i + " overlaps " + j);
            // the layout's data is taken off the graph again
            assertEquals(null, g.getAttribute(BaseTreeLayouter.DATA_MAP_KEY));
        }
        // one layered strategy for all: each depth on its own line, parents above their children
        DefaultGraph g = drawn[0];
        Node[] n = nodes[0];
        assertEquals(g.getNodeY(n[1]), g.getNodeY(n[2]), 1e-9);
        assertEquals(g.getNodeY(n[3]), g.getNodeY(n[6]), 1e-9);
        assertTrue(g.getNodeY(n[0]) + 20 < g.getNodeY(n[1]) && g.getNodeY(n[1]) + 20 < g.getNodeY(n[3]));
        // binary: the two subtrees of the root grow to opposite sides
        g = drawn[5];
        n = nodes[5];
        assertTrue(g.getNodeX(n[1]) >= g.getNodeX(n[0]) + 30 && g.getNodeX(n[3]) >= g.getNodeX(n[1]) + 30);
        assertTrue(g.getNodeX(n[2]) + 30 <= g.getNodeX(n[0]) && g.getNodeX(n[5]) + 30 <= g.getNodeX(n[2]));
        // root shift: the first half above the root, the second below
        g = drawn[3];
        n = nodes[3];
        assertTrue(g.getNodeY(n[3]) < g.getNodeY(n[1]) && g.getNodeY(n[1]) < g.getNodeY(n[0]));
        assertTrue(g.getNodeY(n[0]) < g.getNodeY(n[2]) && g.getNodeY(n[2]) < g.getNodeY(n[5]));

        // the binary configurations refuse a root with three children
        DefaultGraph three = TreeLayoutsExample.tree(new Node[7]);
        three.createEdge(three.firstNode(), three.createNode());
        assertThrows(IllegalStateException.class, () -> AbstractTreeLayout.BINARY_LAYOUT.doLayoutOn(new BaseTreeLayouter(), three));
    }
}
