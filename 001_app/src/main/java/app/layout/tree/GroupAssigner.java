package app.layout.tree;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

class GroupAssigner implements LayoutStage {

    private final LayoutGraph graph;
    private final Node node;
    private final int bucketCount;
    private final BaseTreeLayouter helper;
    private final LeftRightPlacer outer;

    /**
     * Creates a new instance of GroupAssigner.
     *
     * @param graph the graph to operate on.
     * @param node the node where the group is anchored
     * @param bucketCount the number of buckets needed for the relayouting.
     * @param helper the layouter providing feedback for layout
     */
    GroupAssigner(LeftRightPlacer lrp, LayoutGraph graph, Node node, int bucketCount, BaseTreeLayouter helper) {
        this.outer = lrp;
        this.graph = graph;
        this.node = node;
        this.bucketCount = bucketCount;
        this.helper = helper;
    }

    public void routeEdges(NodeMap left, NodeMap right, NodeMap direction) {
        // assign the children to their respective buckets.
        int[] bucketSize = new int[bucketCount];
        int pointer = 0;

        // Hands out the out-edges round robin. For example, 5 edges over 2 buckets gives sizes 3
        // and 2. bucketCount must be positive whenever the node has out-edges.
        for (int i = 0; i < node.getOutDegree(); i++) {
            bucketSize[pointer]++;
            pointer = ((pointer + 1) % bucketCount);
        }
        NodeList childList = new NodeList(node.newReverseCursor());
        ArcIterator ec = childList.listCursor();

        // split the node into bucketCount subparts accordingly.
        for (int i = 0; i < bucketCount; i++) {
            // Each bucket gets a fresh node at (1,1), attached under the anchor, and it takes over
            // the next bucketSize[i] arcs from the cursor.
            Node current = graph.createNode();
            graph.setNodeLocation(current, 1.0, 1.0);
            graph.createEdge(node, current);

            for (int j = 0; j < bucketSize[i]; j++) {
                Arc c = ec.getNode();
                graph.changeEdge(c, current, c.getTarget());

                // make sure we set the direction to the correct values.
                left.set(current, left.get(node));
                right.set(current, right.get(node));
                direction.set(current, direction.get(node));
                ec.next();
            }
        }
    }

    /**
     * Undoes routeEdges. Each intermediate child's arcs go back to the anchor, and the
     * intermediate node is removed.
     */
    public void finish() {
        // reverse all oblique edges into the anchor.
        LeftRightPlacer.getBranchNodes(outer).remove(node);

        // An empty branch set is replaced by null instead of being kept as an empty set.
        if (LeftRightPlacer.getBranchNodes(outer).isEmpty()) {
            LeftRightPlacer.setBranchNodes(outer, null);
        }
        ArcIterator nl = new NodeList(node.newReverseCursor()).listCursor();

        while (nl.hasNext()) {
            Arc current = nl.getNode();
            Node start = current.getTarget();
            EdgeList prefix = graph.getEdgeFullPoints(current);
            ArcIterator idx = new NodeList(start.newReverseCursor()).listCursor();

            while (idx.hasNext()) {
                Arc rc = idx.getNode();
                // The new path is the connector arc's points up to the removed node's centre,
                // followed by this arc's points after it, so the rerouted arc keeps its visual
                // course through the removed node.
                EdgeList result = new EdgeList(prefix.iterator());
                result.removeLast();
                result.add(graph.getCenter(start));
                EdgeList list = graph.getEdgeFullPoints(rc);
                list.removeFirst();
                result.addAll(list);
                graph.changeEdge(rc, node, rc.getTarget());
                graph.setEdgePointList(rc, result);
                idx.next();
            }
            // Runs only after every arc of start has been reconnected to the anchor.
            graph.removeNode(start);
            nl.next();
        }
    }
}
