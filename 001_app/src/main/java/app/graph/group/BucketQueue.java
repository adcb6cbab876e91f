package app.graph.group;

import java.util.List;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model event held back during a nested update, with its kind: 0 removed, 1 inserted,
 * 2 changed.
 */
final class BucketQueue {
    final TreeModelEvent event;
    private final byte kind;

    BucketQueue(TreeModelEvent event, byte kind) {
        this.event = event;
        this.kind = kind;
    }

    /** Sends the event to a copy of the listener list. */
    void dispatch(List listeners) {
        if (listeners == null)
            return;
        TreeModelListener[] ls = (TreeModelListener[]) listeners.toArray(new TreeModelListener[listeners.size()]);
        for (int i = 0; i < ls.length; i++) {
            if (kind == 0)
                ls[i].treeNodesRemoved(event);
            else if (kind == 1)
                ls[i].treeNodesInserted(event);
            else
                ls[i].treeNodesChanged(event);
        }
    }
}
