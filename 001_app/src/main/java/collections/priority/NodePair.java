package collections.priority;

import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;

/**
 * Per-node pair of detached slots. primary is linked into a level bucket and secondary into the
 * non-empty list.
 */
class NodePair 
{
    Slot primary = null, secondary = null;
    boolean queued;

    
    NodePair(Node node, EdgeList list)
    {
        // create both slots through the list, then detach them so they can be linked elsewhere
        secondary = list.append(node);
        primary = list.append(node);
        list.removeSlot(secondary);
        list.removeSlot(primary);
        list.clear();
    }
}
