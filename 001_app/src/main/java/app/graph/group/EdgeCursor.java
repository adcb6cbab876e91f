/*
 * Walks a node's descendants depth-first through incoming arcs, using getFirstIn and
 * getNextSource. currentItem holds the arc leading into the subtree being scanned. Each step maps
 * the arc's source through GraphContext.nodeMap into currentNode and sets hasMore. When a level
 * runs out, the walk climbs back through the first outgoing arc of that arc's target. It stops,
 * clearing currentNode and hasMore, once it is back at firstItem.
 */
package app.graph.group;

import app.graph.Arc;
import app.graph.Node;

final class EdgeCursor extends GraphIterator {
    private final GraphContext graph;

    EdgeCursor(GraphContext graph, Node node) {
        super(graph, node);
        this.graph = graph;
        nextItem = this.firstFrom(node);
    }

    Arc firstFrom(Node source) {
        return source.getFirstIn();
    }

    Arc nextFrom(Arc arc) {
        return arc.getNextSource();
    }

    void computeNext() {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;

        Arc linkItem;
        while (true) {
            if (nextItem == null) {
                linkItem = currentItem;
                if (assertionsDisabled) {
                    break;
                }

                if (linkItem == firstItem) {
                    currentNode = null;
                    hasMore = false;
                    return;
                }

                // Climbs one level: the walk resumes with the sibling after the arc it descended
                // through, and currentItem becomes the arc one level higher.
                nextItem = currentItem;
                currentItem = nextItem.getTarget().getFirstOut();
                nextItem = this.nextFrom(nextItem);
                if (!assertionsDisabled) {
                    continue;
                }
            }

            linkItem = nextItem;
            break;
        }

        Node currentNextNode = linkItem.getSource();
        Node nextNode = (Node) GraphContext.nodeMap(graph).get(currentNextNode);

        currentNode = nextNode;
        hasMore = true;

        // descend into nodes that have children and are not expanded
        if (currentNextNode.getInDegree() > 0 && !graph.isExpanded(currentNode)) {
            currentItem = nextItem;
            nextItem = this.firstFrom(currentNextNode);
            if (!assertionsDisabled) {
                return;
            }
        }

        nextItem = this.nextFrom(nextItem);
    }
}
