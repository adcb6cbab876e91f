package app.graph.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One channel of the orthogonal router: the segments (RouteEdgeGroup) whose lines are placed side by side
 * in it, in an order its placers sort, each with the position its line gets. BandPlacer stands the
 * merged node of a group in for the group's members while it places a channel; the channel keeps
 * those groups so that their members are put back and take the merged node's position.
 */
class LayoutGraph {
    private final ArrayList nodes;
    private final Map positions = new HashMap();
    private final List groups = new ArrayList();

    LayoutGraph(List nodes) {
        this.nodes = new ArrayList(nodes);
    }

    /** The segments in their present order; placers sort and edit this list in place. */
    ArrayList getNodeList() {
        return nodes;
    }

    int getNodeCount() {
        return nodes.size();
    }

    RouteEdgeGroup getNode(int index) {
        return (RouteEdgeGroup) nodes.get(index);
    }

    /**
     * The grid axis its lines snap on, as LayoutSolver hands it to the grid: true when its segments'
     * lines are x coordinates (they run up or down; a channel holds parallel segments, so the first
     * tells), false for an empty channel.
     */
    boolean isCyclic() {
        return !nodes.isEmpty() && getNode(0).isFlexible();
    }

    /** The position of the segment's line; NaN while none is set. */
    double getPosition(RouteEdgeGroup node) {
        Double position = (Double) positions.get(node);
        return position == null ? Double.NaN : position.doubleValue();
    }

    void setPosition(RouteEdgeGroup node, double position) {
        positions.put(node, Double.valueOf(position));
    }

    /** The groups taken out of the node list as one merged node, in the order they were taken. */
    int getGroupCount() {
        return groups.size();
    }

    Group getGroup(int index) {
        return (Group) groups.get(index);
    }

    /**
     * Records that the group's members left the node list, its merged node standing in for them,
     * so that they are put back after placing.
     */
    void removeGroup(Group group) {
        groups.add(group);
    }
}
