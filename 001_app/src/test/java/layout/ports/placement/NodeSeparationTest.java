package layout.ports.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.geom.SideProfile;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.Spacing;

/**
 * The layered layout's node separation ({@link SeparationConstraint}): two nodes of a layer,
 * one above the other, need the room that what sticks out below the first and above the second
 * takes, beyond the gap their boxes leave.
 */
class NodeSeparationTest {

    @Test
    void separationCoversWhatSticksOutBetweenTwoNodes() {
        DefaultGraph g = new DefaultGraph();
        Node upper = g.createNode(), lower = g.createNode();
        g.getNodeBox(upper).setSize(40, 20);
        g.getNodeBox(lower).setSize(40, 20);
        g.getNodeBox(lower).setLocation(0, 50);
        Map infos = new HashMap();
        NodeInfo upperInfo = new NodeInfo(null, null, null, Spacing.NONE), lowerInfo = new NodeInfo(null, null, null, Spacing.NONE);
        // below the upper node something reaches 5 past its bottom, above the lower one 3 past its top
        upperInfo.portPoints = new SideProfile[] {null, new SideProfile(0, 40, 25), null, null};
        lowerInfo.portPoints = new SideProfile[] {null, null, null, new SideProfile(0, 40, -3)};
        infos.put(upper, upperInfo);
        infos.put(lower, lowerInfo);
        NodeEdgeInfoProvider info = new NodeEdgeInfoProvider() {
            public EdgeDirection getEdgeInfo(Arc arc) {
                return null;
            }

            public PortInfo getNodeInfo(Node node) {
                return (PortInfo) infos.get(node);
            }
        };
        SeparationConstraint separation = new SeparationConstraint();
        separation.layer(g, null, info);

        assertEquals(8.0, separation.weight(g, null, info, upper, lower), "5 below the upper node and 3 above the lower one");
        assertEquals("[0.0, 40.0] at 25.0", upperInfo.getSegment(1).toString(), "the node's own profile is moved back");
        assertEquals(5.0, separation.weight(g, null, info, upper, null), "with no node below only the upper node's overhang counts");

        // With overlap allowed two plain nodes are measured with their spacing: 10 more below the upper one.
        separation.setAllowOverlap(true);
        upperInfo.setContext(Spacing.create(0, 0, 10, 0));
        assertEquals(13.0, separation.weight(g, null, info, upper, lower));
    }
}
