/*
 * Steps through the nodes under the traversal's folder node, visiting each one and pushing a
 * ChildNodeIterator onto the traversal's shared stack for each group node.
 */
package app.overlay;

import java.util.Iterator;
import app.graph.Node;

final class NodeIterator
    implements ItemIterator
{

    private final Iterator nodeIterator;
    private final NodeTraversal traversal;

	NodeIterator(NodeTraversal owner)
    {
        traversal = owner;
        nodeIterator = owner.nodeSource.iterator(NodeTraversal.getFolderNode(owner));
    }

    // Returns true once every node has been visited and no child traversal is left on the stack.
    public boolean hasMore()
    {
        boolean childPending = false;
        while(nodeIterator.hasNext())
        {
            // The walk stops without taking a node whenever the traversal has pending work,
            // leaving the remaining nodes for a later call.
            if(!traversal.pending.isEmpty())
                break;
            Node node = (Node)nodeIterator.next();
            traversal.current.set(node.getIndex());
            traversal.visit(node);
            if(!traversal.nodeSource.isGroupNode(node))
                continue;
            ChildNodeIterator children = new ChildNodeIterator(traversal, node);
            int index = traversal.stack.size();
            traversal.stack.add(children);
            childPending = true;
            // A child iterator that finishes at once is removed again by its recorded index, so
            // only unfinished children stay on the stack and make hasMore return false.
            if(children.hasMore())
            {
            	traversal.stack.remove(index);
            	childPending = false;
            }
        }
        return !nodeIterator.hasNext() && !childPending;
    }

   
}
