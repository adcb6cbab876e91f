/*
 * Walks a HierarchyNode tree with a Visitor in breadth-first order, preorder or postorder,
 * starting from a node or from a Rooted's root. Children come from childIterator, so on a mapped
 * hierarchy the visitor receives the mapped values. The iterative walks read BaseNode.flag once at
 * entry and visit every node while it is 0.
 */
package app.graph.model;

import app.graph.EdgeList;
import app.graph.PathIterator;

public class Traversal {

    /**
     * Queue-based: each node is visited and then its children are appended, so all nodes at depth
     * d are visited before any at depth d+1.
     */
    public static void walkBreadthFirst(Visitor visitor, HierarchyNode root) {
        int toggle = BaseNode.flag;
        EdgeList queue = new EdgeList();
        queue.addLast(root);

        while (!queue.isEmpty()) {
            HierarchyNode node = (HierarchyNode)queue.removeFirst();
            visitor.visit(node);
            children:
            while (true) {
                PathIterator cursor = node.childIterator();
                while (cursor.hasCurrent()) {
                    queue.addLast((HierarchyNode)cursor.getCurrent());
                    cursor.next();
                    if (toggle != 0) {
                        continue children;
                    }
                    if (toggle != 0 || toggle != 0) {
                        return;
                    }
                }
                break;
            }
        }
    }

    public static void walkBreadthFirst(Visitor visitor, Rooted rooted) {
        walkBreadthFirst(visitor, rooted.getRoot());
    }

    /**
     * Recursive: each child subtree is finished before the next starts, and the root is visited
     * last, so leaves come first; a very deep tree can overflow the call stack.
     */
    public static void walkPostOrder(Visitor visitor, HierarchyNode root) {
        int toggle = BaseNode.flag;
        PathIterator i = root.childIterator();
        while (i.hasCurrent()) {
            HierarchyNode node = (HierarchyNode)i.getCurrent();

            walkPostOrder(visitor, node);
            i.next();
            if (toggle != 0) {
                return;
            }
            if (toggle != 0) {
                break;
            }
        }

        visitor.visit(root);
    }

    public static void walkPreOrder(Visitor visitor, Rooted rooted) {
        walkPreOrder(visitor, rooted.getRoot());
    }

    /**
     * Stack-based with addFirst: the children are pushed in cursor order, so the last child is
     * popped first. For a root with children A then B, the order is the root, then B's subtree,
     * then A's subtree.
     */
    public static void walkPreOrder(Visitor visitor, HierarchyNode root) {
        int toggle = BaseNode.flag;
        EdgeList stack = new EdgeList();
        stack.addFirst(root);
        while (!stack.isEmpty()) {
            HierarchyNode node = (HierarchyNode)stack.removeFirst();

            visitor.visit(node);
            children:
            while (true) {
                PathIterator cursor = node.childIterator();
                while (cursor.hasCurrent()) {
                    stack.addFirst((HierarchyNode)cursor.getCurrent());
                    cursor.next();
                    if (toggle != 0) {
                        continue children;
                    }
                    if (toggle != 0 || toggle != 0) {
                        return;
                    }
                }
                break;
            }
        }
    }

    public static void walkPostOrder(Visitor visitor, Rooted rooted) {
        walkPostOrder(visitor, rooted.getRoot());
    }
}
