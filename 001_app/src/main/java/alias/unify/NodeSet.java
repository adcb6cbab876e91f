package alias.unify;

import app.graph.NodeList;
import app.graph.ArcIterator;
import app.graph.ElementCursor;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.model.AbstractNode;
import app.graph.model.TreeKey;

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

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Adds own arcs first, then the node arc of each element from owner.tailElement();
     * removeRepresentativesFrom takes them out in the opposite order.
     */
    public void addRepresentativesTo(Graph g) {
        boolean flag = PointsToState.toggle;
        ArcIterator arciterator = nodes.listCursor();
        do {
            if (!arciterator.hasCurrent()) {
                break;
            }
            g.reInsertEdge(arciterator.getNode());
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
        ElementCursor elementcursor = owner.tailElement();
        do {
            if (!elementcursor.hasCurrent()) {
                break;
            }
            TreeKey basenode = (TreeKey) elementcursor.getCurrent();
            g.addArc(basenode.getNode());
            elementcursor.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    public void removeRepresentativesFrom(Graph g) {
        boolean flag = PointsToState.toggle;
        ElementCursor elementcursor = owner.tailElement();
        do {
            if (!elementcursor.hasCurrent()) {
                break;
            }
            TreeKey basenode = (TreeKey) elementcursor.getCurrent();
            g.removeArc(basenode.getNode());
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
            g.removeArc(arciterator.getNode());
            arciterator.next();
            if (flag) {
                break;
            }
        } while (true);
    }

    /**
     * Shows only the stored arcs, not the tail elements.
     */
    public String toString() {
        return nodes.toString();
    }
}
