/*
 * Static helpers on HierarchyNode trees: finding the root, the first leaf in breadth-first order,
 * the pair of ancestors that share a parent, and the upper node of an ancestor pair, plus a text
 * dump. They use only getParent, getDepth, isRoot, isLeaf and childIterator, so they work on plain
 * and mapped nodes alike. Most of them read BaseNode.flag once at entry and follow the paths
 * described here while it is 0.
 */
package app.graph.model;

import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.PathIterator;

public class NodeOps {

    /**
     * Climbs through parents until isRoot is true; a root passed in is returned unchanged.
     */
    public static HierarchyNode findRoot(HierarchyNode node) {
        int toggle = BaseNode.flag;

        HierarchyNode current;
        while (!node.isRoot()) {
            current = node.getParent();

            if (toggle != 0) return current;
            node = current;

            if (toggle != 0) break;
        }

        current = node;

        return current;
    }

    /**
     * False when either node is a root, since a root has no parent to compare; otherwise the two
     * parents are compared by identity.
     */
    public static boolean haveSameParent(HierarchyNode node1, HierarchyNode node2) {
        RuntimeException failure;
        try {
            try {
                if (node1.isRoot()) return false;
            } catch (RuntimeException ex) {
                throw ex;
            }

            if (node2.isRoot()) {
                return false;
            }

            try {
                return node1.getParent() == node2.getParent();
            } catch (RuntimeException ex) {
                throw ex;
            }
        } catch (RuntimeException re) {
            failure = re;
        }
        throw failure;
    }

    /**
     * Breadth-first search: each dequeued node that is not a leaf has its children appended, so
     * every node at depth 1 is checked before any at depth 2, and the shallowest leaf is returned,
     * the first in cursor order among equals. A leaf passed in is returned at once.
     */
    public static HierarchyNode findFirstLeaf(HierarchyNode node) {
        int toggle = BaseNode.flag;
        boolean found = false;
        HierarchyNode current = null;
        EdgeList queue = new EdgeList();
        queue.addLast(node);

        search:
        while (!found) {
            current = (HierarchyNode) queue.removeFirst();
            leafCheck:
            {
                try {
                    if (toggle != 0) return current;
                    if (!current.isLeaf()) break leafCheck;
                } catch (RuntimeException ex) {
                    throw ex;
                }
                found = true;
                // found is now true, so this ends the search with current as the leaf.
                if (toggle == 0) continue;
            }

            // Children go to the back of the queue in cursor order.
            PathIterator cursor = current.childIterator();
            while (cursor.hasCurrent()) {
                try {
                    queue.addLast((HierarchyNode) cursor.getCurrent());
                    cursor.next();
                    if (toggle == 0 && toggle == 0) {
                        continue;
                    }
                    break search;
                } catch (RuntimeException ex) {
                    throw ex;
                }
            }
        }

        return current;
    }

    public static String dumpTree(Rooted rooted) {
        return dumpTree(rooted.getRoot());
    }

    /**
     * Joins each node's toString in breadth-first order, adding no separators; KeyedNode text
     * already starts with blank lines.
     */
    public static String dumpTree(HierarchyNode node) {
        TextDumper dumper = new TextDumper();
        Traversal.walkBreadthFirst(dumper, node);
        return dumper.toString();
    }

    /**
     * Returns the parent that the two nodes from liftPair share; neither argument may be a root.
     */
    public static HierarchyNode commonParent(HierarchyNode node1, HierarchyNode node2) {
        HierarchyNode pair[] = liftPair(node1, node2);
        return pair[0].getParent();
    }

    /**
     * Climbs the deeper node until both are at the same depth, then climbs both together until
     * they share a parent, and returns that pair. Example: with node1 at depth 3 under the root
     * child A, and node2 a depth-1 child of the root, node1 climbs to A, and the result is {A,
     * node2}. A root argument throws a RuntimeException.
     */
    public static HierarchyNode[] liftPair(HierarchyNode node1, HierarchyNode node2) {
        int toggle = BaseNode.flag;
        RuntimeException failure;
        try {
            try {
                if (node1.isRoot())
                    throw new RuntimeException("Node is Root Node !!");
            } catch (RuntimeException ex) {
                throw ex;
            }

            if (node2.isRoot()) {
                throw new RuntimeException("Node is Root Node !!");
            }

            HierarchyNode node = node1;
            lifting:
            for (; ; ) {
                levelled:
                {
                    // Each step up jumps back to the top of the for loop, so this repeats until
                    // node is no deeper than node2.
                    if (node.getDepth() > node2.getDepth()) {
                        node = node.getParent();
                        try {
                            if (toggle != 0) break levelled;
                            if (toggle == 0) {
                                continue;
                            }
                        } catch (RuntimeException ex) {
                            throw ex;
                        }

                        Graph.debugFlag = !Graph.debugFlag;
                    }

                    while (node.getDepth() < node2.getDepth()) {
                        node2 = node2.getParent();
                        try {
                            if (toggle != 0) break lifting;
                            if (toggle != 0) {
                                break;
                            }
                        } catch (RuntimeException ex) {
                            throw ex;
                        }
                    }
                }

                // Both are now at the same depth, so stepping up together keeps them level.
                while (!haveSameParent(node, node2)) {
                    node = node.getParent();
                    node2 = node2.getParent();
                    if (toggle != 0) {
                        break;
                    }
                }

                break;
            }
            return (new HierarchyNode[]{
                    node, node2
            });
        } catch (RuntimeException re) {
            failure = re;
        }
        throw failure;
    }

    // Returns the upper node when one of the two lies on the other's path to the root, otherwise null.
    public static HierarchyNode lowestCommonAncestor(HierarchyNode node1, HierarchyNode node2) {
        int toggle = BaseNode.flag;
        RuntimeException failure;
        try {
            try {
                if (node1.isRoot())
                    throw new RuntimeException("Node is Root Node !!");
            } catch (RuntimeException ex) {
                throw ex;
            }

            if (node2.isRoot()) {
                throw new RuntimeException("Node is Root Node !!");
            }

            // Example: with node1 C at depth 3 on the path root, A, B, C, and node2 A at depth 1,
            // node climbs from C to B to A, and A is returned.
            HierarchyNode node = node1;
            while (true) {
                if (node.getDepth() > node2.getDepth()) {
                    node = node.getParent();
                    try {
                        if (toggle != 0) break;
                        if (toggle == 0) {
                            continue;
                        }
                    } catch (RuntimeException ex) {
                        throw ex;
                    }
                }
                try {
                    if (node == node2)
                        return node2;
                } catch (RuntimeException ex) {
                    throw ex;
                }
                break;
            }

            // Only has an effect when node1 was the shallower one: node2 climbs to node1's depth.
            // Siblings at equal depth fall through to null.
            while (node.getDepth() < node2.getDepth()) {
                node2 = node2.getParent();
                try {
                    if (toggle != 0) return null;
                    if (toggle == 0) {
                        continue;
                    }
                } catch (RuntimeException ex) {
                    throw ex;
                }
                break;
            }

            if (node == node2)
                return node;

            return null;
        } catch (RuntimeException re) {
            failure = re;
        }
        throw failure;
    }
}
