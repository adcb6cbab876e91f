package alias.unify;

import app.graph.NodeList;
import app.graph.ArcIterator;
import app.graph.PathIterator;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.model.AbstractNode;
import app.graph.model.KeyedNode;

/**
 * Holds the arcs assigned to one partition node.
 */
public class NodeSet extends AbstractNode {

    protected NodeList nodes;

    /**
     * nodes is never null; reset empties it rather than replacing it.
     */
    public NodeSet() {
        nodes = new NodeList();
    }

    public NodeSet(NodeList nodes) {
        this.nodes = nodes;
    }

    public void reset() {
        nodes.clear();
    }

    public void addNode(Arc arc) {
        nodes.add(arc);
    }

    public void removeNode(Arc arc) {
        nodes.remove(arc);
    }

    /**
     * Empty when its partition node has no children: it has no graph of its own. A group whose
     * children have no arcs between them is not empty; the sweep connects its graph.
     */
    public boolean isEmpty() {
        return isLeaf();
    }

    /**
     * Hides the group's own arcs first, then the graph node of each child of its tree node;
     * removeRepresentativesFrom puts them back in the opposite order.
     */
    public void addRepresentativesTo(Graph g) {
        boolean flag = PointsToState.toggle;
        ArcIterator arciterator = nodes.listCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            g.hideEdge(arciterator.getNode());
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
        PathIterator elementcursor = node.childIterator();
        do {
            if (!elementcursor.hasCurrent()) {
                break;
            }
            KeyedNode basenode = (KeyedNode) elementcursor.getCurrent();
            g.hideNode(basenode.getKey());
            elementcursor.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    public void removeRepresentativesFrom(Graph g) {
        boolean flag = PointsToState.toggle;
        PathIterator elementcursor = node.childIterator();
        do {
            if (!elementcursor.hasCurrent()) {
                break;
            }
            KeyedNode basenode = (KeyedNode) elementcursor.getCurrent();
            g.restoreNode(basenode.getKey());
            elementcursor.next();
            if (flag) {
                break;
            }
        } while (true);
        ArcIterator arciterator = nodes.listCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            g.restoreEdge(arciterator.getNode());
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    /**
     * Shows only the stored arcs, not the children.
     */
    public String toString() {
        return nodes.toString();
    }
}
