/*
 * Replaces each inner hierarchy node with a ring of new split nodes, one for each arc listed for
 * it, during the post-order walk in NodeSplitLayouter.reset. For each arc the visitor creates a
 * node, moves the arc, its partner and their source-side arcs onto that node, and stores the two
 * outgoing arcs as the node's group. It then links the split nodes in a cycle. Each ring arc and
 * its hidden twin get the original node's insets, halo and border info. Last, the original node is
 * removed.
 */
package layout.orthogonal.nodesplit;

import app.geom.DoubleInsets;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout.HaloInsets;
import app.graph.model.Visitor;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;

class EdgeSplitter implements Visitor {
    private final NodeSplitLayouter this$0;

    private EdgeSplitter(NodeSplitLayouter nodeSplitLayouter) {
        this$0 = nodeSplitLayouter;
    }

    public void visit(HierarchyNode visitTarget) {
        boolean showDebug = NodeSplitLayouter.debug;
        if(visitTarget.isLeaf())return;
        if(visitTarget.isRoot())return;
        KeyedNode visit = (KeyedNode) visitTarget;
        Node node = visit.getKey();
        NodeList arcs = NodeSplitLayouter.getGraph(this$0).nodesOf(node);
        // A node with no arcs is left in place, because there is nothing to split it into.
        if(arcs.size() == 0) return;
        new NodeList();
        Bundle splits = new Bundle();
        ArcIterator arcCursor = arcs.newCursor();
        // The arcs are walked from last to first, so splits holds the new nodes in reverse arc
        // order: arcs [a1,a2,a3] yield splits [s3,s2,s1].
        arcCursor.seekLast();
        while(arcCursor.hasNext()) {
            Arc arc = arcCursor.current();
            Arc fromArc = NodeSplitLayouter.getGraph(this$0).sourceOf(arc);
            Arc toArc = NodeSplitLayouter.getGraph(this$0).targetArc(arc);
            Arc otherFromArc;
            // If the partner arc already ends at the node, it serves as the second incoming arc,
            // and its source arc becomes the outgoing one.
            if(toArc.target() == node) {
                otherFromArc = toArc;
                toArc = NodeSplitLayouter.getGraph(this$0).sourceOf(toArc);
                if(showDebug) {
                    otherFromArc = NodeSplitLayouter.getGraph(this$0).sourceOf(toArc);
                }
            } else {
                otherFromArc = NodeSplitLayouter.getGraph(this$0).sourceOf(toArc);
            }
            Node newNode = NodeSplitLayouter.getGraphManager(this$0).newNode();
            NodeSplitLayouter.getGraph(this$0).clearLists(newNode);
            // After these four calls, the two outgoing arcs start at newNode and the two incoming
            // arcs end there; their far endpoints do not change.
            NodeSplitLayouter.getGraphManager(this$0).changeEdge(arc, newNode, arc.target());
            NodeSplitLayouter.getGraphManager(this$0).changeEdge(toArc, newNode, toArc.target());
            NodeSplitLayouter.getGraphManager(this$0).changeEdge(fromArc, fromArc.source(), newNode);
            NodeSplitLayouter.getGraphManager(this$0).changeEdge(otherFromArc, otherFromArc.source(), newNode);
            NodeList group = NodeSplitLayouter.getGraph(this$0).groupOf(newNode);
            group.append(arc);
            group.append(toArc);
            splits.append(newNode);
            arcCursor.previous();
            if(showDebug) break;
        }

        DoubleInsets insets = null;
        if(NodeSplitLayouter.getInsetsMap(this$0) != null) {
            insets = DoubleInsets.from(NodeSplitLayouter.getInsetsMap(this$0).get(node));
        }
        HaloInsets haloInsets = null;
        if(NodeSplitLayouter.getHaloMap(this$0) != null) {
            haloInsets = (HaloInsets) NodeSplitLayouter.getHaloMap(this$0).get(node);
        }
        // chain the new nodes into a ring of arcs
        NodeList nodesList = new NodeList();
        // Starting from the last split closes the ring. For splits [s1,s2,s3] the links are s3 to
        // s1, s1 to s2 and s2 to s3. A single split gets a self-loop.
        Node previous = splits.getLast();
        NodeIterator from = splits.newCursor();
        while(true) {
            if(from.hasNext()) {
                Node current = from.current();
                Arc link = NodeSplitLayouter.getGraphManager(this$0).createEdge(previous, current);
                if(showDebug) break;
                if(NodeSplitLayouter.getInsetsMap(this$0) != null) {
                    NodeSplitLayouter.getInsetsNodeMap(this$0).set(link, insets);
                }
                if(NodeSplitLayouter.getHaloMap(this$0) != null) {
                    NodeSplitLayouter.getHaloNodeMap(this$0).set(link, haloInsets);
                }
                NodeSplitLayouter.getGraph(this$0).registerArc(link);
                // Border info maps each ring arc and its twin back to the removed node; HaloStage
                // uses it to group ring arcs by their original node.
                NodeSplitLayouter.getBorderInfoMap(this$0).set(link, node);
                Arc twin = NodeSplitLayouter.getGraph(this$0).twinOf(link);
                NodeSplitLayouter.getGraph(this$0).registerArc(twin);
                NodeSplitLayouter.getBorderInfoMap(this$0).set(twin, node);
                NodeSplitLayouter.getGraph(this$0).getGraph2().hide(twin);
                nodesList.append(link);
                NodeList previousGroup = NodeSplitLayouter.getGraph(this$0).groupOf(previous);
                // The previous split's last group arc is the anchor passed to link for the new
                // arc, and the current split's first group arc is the anchor for its twin.
                NodeSplitLayouter.getGraph(this$0).link(previous, previousGroup.getLast(), link);
                NodeList currentGroup = NodeSplitLayouter.getGraph(this$0).groupOf(current);
                NodeSplitLayouter.getGraph(this$0).link(current, currentGroup.getFirst(), twin);
                previous = current;
                from.next();
                if(!showDebug) continue;
            }
            // The original node's group becomes the list of ring arcs, and then the node itself is
            // removed from the base graph.
            NodeSplitLayouter.getGraph(this$0).setGroup(node, nodesList);
            break;
        }
        NodeSplitLayouter.getGraphManager(this$0).removeNode(node);
    }

    EdgeSplitter(NodeSplitLayouter nodeSplitLayouter, Placeholder placeholder) {
        this(nodeSplitLayouter);
    }
}
