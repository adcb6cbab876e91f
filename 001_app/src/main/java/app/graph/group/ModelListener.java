/*
 * Listens to view events of the graph and turns them into Swing tree model events for the
 * listeners of a GraphTreeModel, taking parent paths and child indices from the model and its
 * context. Begin and end events of nested updates move a depth counter. While that counter is
 * above zero, each event is wrapped in a BucketQueue and held in a list instead of being fired.
 * When the outermost update ends, the held events are sent one by one, replaced by one structure
 * change at the root, or merged into one structure change at the nearest common group, and the
 * selection is then reapplied.
 */
package app.graph.group;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Translates view events of the graph into {@code TreeModelEvent}s for the
 * listeners of a {@link GraphTreeModel}. Events raised while updates are
 * nested are collected and dispatched when the outermost update ends.
 *
 * @see ViewEvent
 * @see TreeModelListener
 */
class ModelListener implements ViewEventListener {

    /** Creates a new listener for generating tree model events. */
    ModelListener(GraphTreeModel model) {
        this.model = model;
        // Holds BucketQueue entries in arrival order; the list is emptied only after the outermost
        // nested update ends.
        pendingEvents = new ArrayList();
    }

    /* Called whenever the underlying graph changes. */
    public void onViewEvent(ViewEvent event) {
        switch (event.getType()) {
            case 0:
                /* node inserted */
                {
                    Node node = (Node) event.getData();
                    Object[] path = model.context.pathTo((Object) node);
                    TreeModelEvent evt;

                    evt = new TreeModelEvent(this, path,
                                             new int[] { GraphTreeModel.insertNodeOf(model, node) },
                                             new Object[] { node });
                    // Outside any nested update, listeners hear of the insertion at once; inside
                    // one, it is queued as an inserted entry and sent when the outermost update
                    // ends.
                    if (nestingDepth == 0) {
                        fireNodesInserted(evt);
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt,
                                                             (byte) 1));
                    }
                    break;
                }
            case 1:
                /* node removed */
                {
                    Node node = (Node) event.getData();
                    Object[] path = model.context.pathTo((Object) node);
                    TreeModelEvent evt = new TreeModelEvent(this, path,
                                                            new int[] { GraphTreeModel.removeNodeOf(model, node) },
                                                            new Object[] { node });
                    // The node's cached children are dropped from childrenMap right away, even
                    // when the removal event itself is only queued.
                    model.childrenMap.remove(node);
                    if (nestingDepth == 0) {
                        fireNodesRemoved(evt);
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt, (byte) 0));
                    }
                    break;
                }
            case 10:
                /* a nested update begins */
                nestingDepth++;
                break;

            // Only the end event that brings the depth back to zero flushes the queue; for
            // example, begin, begin, end leaves the depth at 1 and returns without firing
            // anything.
            case 11:
                /* a nested update ends */
                if (--nestingDepth != 0) {
                    return;
                }
                // Selectable state is rebuilt before any queued event reaches listeners, and the
                // selection is reapplied only after the queue has been cleared.
                model.rebuildSelectable();

                // With zero or one queued entries, each is sent as its own kind of event through
                // BucketQueue.dispatch, and an empty queue sends nothing.
                if (pendingEvents.size() <= 1) {
                    for (int i = 0, endi = pendingEvents.size(); i < endi; ++i) {
                        ((BucketQueue) pendingEvents.get(i)).dispatch(model.treeListeners);
                    }
                }
                else if ( pendingEvents.size() > 500 ) {
                    // More than 500 queued entries collapse into a single structure change at the
                    // tree root instead of one notification per entry.
                    fireStructureChanged( new TreeModelEvent(this,
                            new Object[] { model.getRoot() }));
                }
                else {
                    // With 2 to 500 entries, the smallest group holding every changed node is
                    // found and a single structure change is fired for that group's path.
                    Graph superNode = null;

                    for (int i = 0, endi = pendingEvents.size(); i < endi; ++i) {
                        BucketQueue bucket = (BucketQueue) pendingEvents.get(i);
                        // The last component of each entry's tree path decides the group: the
                        // first Node's graph becomes superNode, and each later non-null graph is
                        // merged into it through commonGroup.
                        Object node = bucket.event.getTreePath().getLastPathComponent();
                        /* use the common group of all changed nodes,
                         * or the root group for any other path. */
                        if (node instanceof Node) {
                            Graph group = ((Node) node).getGraph();
                            if (superNode == null) {
                                superNode = group;
                            }
                            else if (group != null) {
                                superNode = model.context.commonGroup(superNode, group);
                            }
                        }
                        else {
                            // Any path that ends in something other than a Node selects the root
                            // group and stops the scan early.
                            superNode = model.context.rootGroup();
                            break;
                        }
                    }
                    if (superNode != null) {
                        TreeModelEvent evt = new TreeModelEvent(this,
                                new TreePath(model.context.pathTo((Object) superNode)));
                        fireStructureChanged(evt);
                    }
                    else {
                        // superNode stays null only when every Node gave a null graph, and the
                        // change is then reported at the tree root.
                        TreeModelEvent evt = new TreeModelEvent(this,
                                new Object[] { model.getRoot() });
                        fireStructureChanged(evt);
                    }
                }
                // The queue is cleared after every one of the three branches, so held entries are
                // never sent twice.
                pendingEvents.clear();
                model.applySelection();
                break;

            // Type 4 events are treated as a node change only when the model sorts its children;
            // otherwise they are ignored.
            case 4:
                /* only of interest when the model sorts its children */
                if (!GraphTreeModel.hasComparatorOf(model)) {
                    break;
                }
                // fall through
            case 2:
                /* node changed */
                if (GraphTreeModel.hasComparatorOf(model)) {
                   /* the node may move among sorted children, so it is
                    * reported as removed and inserted again. */
                    Node node = (Node) event.getData();
                    Object[] path = model.context.pathTo((Object) node);
                    // The node is marked selectable first, and the removal is fired or queued
                    // before the insertion index is requested from the model.
                    model.markSelectable(node);
                    TreeModelEvent evt =
                            new TreeModelEvent(this, path,
                                               new int[] { GraphTreeModel.removeNodeOf(model, node) },
                                               new Object[] { node });
                    if (nestingDepth == 0) {
                        fireNodesRemoved(evt);
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt, (byte) 0));
                    }
                    evt = new TreeModelEvent(this, path,
                                             new int[] { GraphTreeModel.insertNodeOf(model, node) },
                                             new Object[] { node });
                    if (nestingDepth == 0) {
                        fireNodesInserted(evt);
                        // Selection is reapplied right after an immediate insertion; for queued
                        // insertions this happens when the outermost update ends.
                        model.applySelection();
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt, (byte) 1));
                    }
                }
                else {
                    Node node = (Node) event.getData();
                    Object[] path = model.context.pathTo((Object) node);
                    // Without a comparator, one changed event carrying the node's current index in
                    // its parent is sent or queued.
                    TreeModelEvent evt = new TreeModelEvent(this, path,
                            new int[] { GraphTreeModel.indexInParentOf(model, node) },
                            new Object[] { node });
                    if (nestingDepth == 0) {
                        fireNodesChanged(evt);
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt, (byte) 2));
                    }
                }
                break;

            case 3:
            case 8:
                // Types 3 and 8 carry a Bundle of nodes; the removals use the path to the event's
                // target built with the flag true, and the insertions use the path to
                // bundle.getFirst().
                Bundle bundle = (Bundle) event.getData();
                /* first report the bundle's nodes as removed,
                 * then as inserted again. */
                Object[] path = model.context.pathTo(event.getTarget(), true);
                // All removals are sent or queued before the first insertion is built.
                for (NodeIterator i = bundle.newCursor(); i.hasNext(); i.next()) {
                    Node node = i.getFirst();
                    model.markSelectable(node);
                    TreeModelEvent evt = new TreeModelEvent(this, path,
                            new int[] { GraphTreeModel.removeNodeOf(model, node) },
                            new Object[] { node });
                    if (nestingDepth == 0) {
                        fireNodesRemoved(evt);
                    }
                    else {
                        pendingEvents.add(
                            new BucketQueue(evt, (byte) 0));
                    }
                }

                /* generate 'added' events. */
                path = model.context.pathTo((Object) bundle.getFirst());
                for (NodeIterator i = bundle.newCursor(); i.hasNext(); i.next()) {
                    Node node = i.getFirst();
                    TreeModelEvent evt = new TreeModelEvent(this, path,
                            new int[] { GraphTreeModel.insertNodeOf(model, node) },
                            new Object[] { node });
                    if (nestingDepth == 0) {
                        fireNodesInserted(evt);
                        model.applySelection();
                    }
                    else {
                        pendingEvents.add(new BucketQueue(evt, (byte) 1));
                    }
                    // A reinserted node that owns a child graph also has its whole subtree
                    // announced as inserted, one event per descendant.
                    if (model.context.hasChildGraph(node)) {
                        fireDescendantsInserted(node);
                    }
                }
                break;
        }
    }

    /* Generate nodesWereInserted event for childs of given node. */
    private void fireDescendantsInserted(Node node) {
        // Walks the child graph depth first: each child gets its own insertion event under the
        // group's path, fired at once or queued like the other events, and a child that owns a
        // child graph is visited recursively right after its own event.
        Graph group = model.context.getChildGraph(node);
        Object[] path = model.context.pathTo((Object) group);
        int[] indices = new int[1];
        Object[] children = new Object[1];
        for (NodeIterator i = group.nodes(); i.hasNext(); i.next()) {
            node = i.getFirst();
            indices[0] = GraphTreeModel.indexInParentOf(model, node);
            children[0] = node;
            TreeModelEvent event = new TreeModelEvent(this, path,
                    indices, children);
            if (nestingDepth == 0) {
                fireNodesInserted(event);
            }
            else {
                pendingEvents.add(new BucketQueue(event, (byte) 1));
            }
            if (model.context.hasChildGraph(node)) {
                fireDescendantsInserted(node);
            }
        }
    }

    /* Notifies all tree listeners that nodes have been inserted into the model */
    private void fireNodesInserted(TreeModelEvent e) {
        // Listeners are copied to an array first, so a listener that adds or removes listeners
        // during its callback does not disturb this loop; a null or empty list means nothing is
        // sent.
        if (model.treeListeners != null && !model.treeListeners.isEmpty()){
            TreeModelListener[] tma = new TreeModelListener[model.treeListeners.size()];
            model.treeListeners.toArray(tma);
            for (int i = 0; i < tma.length; i++) {
                tma[i].treeNodesInserted(e);
            }
        }
    }

    /* Notifies all tree listeners that nodes have been changed in the model */
    private void fireNodesChanged(TreeModelEvent e) {
        // Uses the same copy-then-notify pattern, here for changed nodes.
        if (model.treeListeners != null && !model.treeListeners.isEmpty()){
            TreeModelListener[] tma = new TreeModelListener[model.treeListeners.size()];
            model.treeListeners.toArray(tma);
            for (int i = 0; i < tma.length; i++) {
                tma[i].treeNodesChanged(e);
            }
        }
    }

    /* Notifies all tree listeners that the structure of the model has changed */
    private void fireStructureChanged(TreeModelEvent e) {
        // Uses the same copy-then-notify pattern, here for structure changes.
        if (model.treeListeners != null && !model.treeListeners.isEmpty()) {
            TreeModelListener[] tma = new TreeModelListener[model.treeListeners.size()];
            model.treeListeners.toArray(tma);
            for (int i = 0; i < tma.length; i++) {
                tma[i].treeStructureChanged(e);
            }
        }
    }

    /* Notifies all tree listeners that nodes have been removed from the model */
    private void fireNodesRemoved(TreeModelEvent e) {
        // Uses the same copy-then-notify pattern, here for removed nodes.
        if (model.treeListeners != null && !model.treeListeners.isEmpty()){
            TreeModelListener[] tma = new TreeModelListener[model.treeListeners.size()];
            model.treeListeners.toArray(tma);
            for (int i = 0; i < tma.length; i++) {
                tma[i].treeNodesRemoved(e);
            }
        }
    }

    /* Events collected during nested updates; kinds: 0 removed,
     * 1 inserted, 2 changed. */
    private List pendingEvents;
    /* Depth of nested updates. */
    private int nestingDepth;
    /* Tree model that should be notified about graph changes. */
    private final GraphTreeModel model;
}
