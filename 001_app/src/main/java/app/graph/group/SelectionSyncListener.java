/*
 * Keeps the tree selection model in step with graph selection. Selection events and
 * selection-change graph events both turn the node into a TreePath, made from helper.pathTo plus
 * the node itself. Outside a batch, the path is added to or removed from the selection model at
 * once. Inside a batch it goes into pendingAdds or pendingRemoves, and is dropped from the other
 * set so that the last change wins. The outermost batch end flushes both sets.
 */
package app.graph.group;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.tree.TreePath;

import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Node;
import app.overlay.EditableValue;
import app.overlay.SelectionEvent;
import app.overlay.SelectionListener;

/**
 * Internal listener class that synchronizes tree and graph selections.
 */
class SelectionSyncListener implements SelectionListener, GraphListener {

    /**
     * Nesting count of open batches: for start, start, end the count drops to 1 and nothing is
     * flushed; only the final end, bringing it to 0, flushes.
     */
    int depth;
    Collection pendingAdds;
    Collection pendingRemoves;
    private final GraphSelectionModel selectionModel;

    SelectionSyncListener(GraphSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
        depth = 0;
        pendingAdds = new HashSet();
        pendingRemoves = new HashSet();
    }

    public void onGraph2DSelectionEvent(SelectionEvent e) {
        if (e.getItem() instanceof Node) {
            Node node = (Node) e.getItem();
            // TreePath equality compares components, so repeated changes to one node collapse into
            // a single entry in the hash sets.
            TreePath path = new TreePath(selectionModel.helper.pathTo((Object) node)).pathByAddingChild(node);
            if (e.getModel().isSelected(node)) {
                if (depth > 0) {
                    pendingAdds.add(path);
                    pendingRemoves.remove(path);
                    return;
                } else {
                    selectionModel.addSelectionPath(path);
                    return;
                }
            }
            if (depth > 0) {
                pendingRemoves.add(path);
                pendingAdds.remove(path);
                return;
            }
            selectionModel.removeSelectionPath(path);
        }
    }

    public void onGraphEvent(GraphEvent e) {
        // start of a batch of changes
        if (e.getType() == 12) {
            depth++;
        }
        // end of a batch of changes: apply the deferred selection changes
        if (e.getType() == 13) {
            depth--;
            if (depth == 0) {
                // Each set goes through removeStaleSelections before it is applied. Because the
                // add and remove sets never share a path, applying adds before removes cannot
                // cancel a change.
                selectionModel.removeStaleSelections(pendingAdds);
                if (!pendingAdds.isEmpty()) {
                    selectionModel.addSelectionPaths((TreePath[]) pendingAdds.toArray(new TreePath[pendingAdds.size()]));
                    pendingAdds.clear();
                }

                selectionModel.removeStaleSelections(pendingRemoves);
                if (!pendingRemoves.isEmpty()) {
                    selectionModel.removeSelectionPaths((TreePath[]) pendingRemoves.toArray(new TreePath[pendingRemoves.size()]));
                    pendingRemoves.clear();
                }
            } else {
                // An inner batch end only decrements the count and returns.
                return;
            }
        }
        // selection state of a node changed
        if (e.getType() == 6) {
            Node node = (Node) e.getSource();
            EditableValue selectable = (EditableValue) node.getGraph();
            TreePath path = new TreePath(selectionModel.helper.pathTo((Object) node)).pathByAddingChild(node);
            if (selectable.isSelected(node)) {
                if (depth > 0) {
                    pendingAdds.add(path);
                    pendingRemoves.remove(path);
                    return;
                } else {
                    selectionModel.addSelectionPath(path);
                    return;
                }
            }
            if (depth > 0) {
                pendingRemoves.add(path);
                pendingAdds.remove(path);
                return;
            }
            selectionModel.removeSelectionPath(path);
        }
    }
}
