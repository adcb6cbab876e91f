package layout.orthogonal.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.EdgeList;
import app.sweep.PortSide;

/**
 * The corner rules of the compaction's reduction, on corner lists made by hand.
 */
class CornerRulesTest {

    @Test
    void dispatchRuleMergesTheFourCorner1001PatternOfAListOfFour() {
        Edge linked = new Edge();
        EdgeList corners = new EdgeList();
        corners.add(new LinkNode(linked, linked, 1, PortSide.TOP, 2));
        corners.add(new LinkNode(new Edge(), new Edge(), 0, PortSide.TOP, 1));
        corners.add(new LinkNode(new Edge(), new Edge(), 0, PortSide.TOP, 1));
        corners.add(new LinkNode(new Edge(), new Edge(), 1, PortSide.TOP, 2));
        // the first corner is linked, so the pair rule takes the list: three corners become one
        assertTrue(new DispatchRule(new RuleSet()).apply(corners));
        assertEquals(2, corners.size());
    }
}
