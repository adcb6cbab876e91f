package app.graph.model;

import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.Trees;
import app.layout2.routing.GroupingTree;

public class TreeFactory {
    /**
     * Makes the graph a tree hanging from its root: the root is the first node without incoming
     * arcs (else the first node), and the arcs that point towards it are reversed. Returns the
     * root, null for an empty graph.
     */
    public static Node createTree(Graph graph) {
        Node root = Trees.findRoot(graph);
        if (root != null)
            Trees.directTree(graph, root);
        return root;
    }

    /**
     * Mirrors the grouping hierarchy of the layout graph as a KeyedNode tree under a fresh keyless
     * root.
     */
    public static TreeBuilder buildTree(LayoutGraph model) {
        int toggle = BaseNode.flag;
        GroupingTree grouping = new GroupingTree(model);
        TreeBuilder tree = new TreeBuilder(model);
        // The two stacks are pushed and popped together, so each grouping node stays paired with
        // the tree node its children are attached to.
        EdgeList nodeStack = new EdgeList();
        EdgeList parentStack = new EdgeList();

        tree.setRoot(null);
        parentStack.push(tree.getRoot());
        nodeStack.push(grouping.getRootNode());

        stacks:
        while (true) {
            boolean condition = nodeStack.isEmpty();
            pending:
            while (!condition) {
                Node node = (Node) nodeStack.removeFirst();
                KeyedNode parent = (KeyedNode) parentStack.removeFirst();
                NodeIterator cursor = new Bundle(grouping.childrenOf(node).iterator()).newCursor();

                do {
                    condition = cursor.hasCurrent();
                    Node child;
                    KeyedNode childNode;
                    do {
                        // Once this node's children are used up, control returns to the top to
                        // check for remaining stacked nodes.
                        if (!condition) continue stacks;
                        child = cursor.getFirst();
                        // The constructor sets the parent and depth, and addChild adds the
                        // downward link; both are needed.
                        childNode = tree.addNode(parent, null, child);
                        parent.addChild(childNode);

                        condition = grouping.isGroupNode(child);
                    } while (toggle != 0);

                    if (toggle != 0) continue pending;
                    // Only group nodes are pushed for expansion. Other children stay as leaves.
                    if (condition) {
                        parentStack.push(childNode);
                        nodeStack.push(child);
                    }

                    cursor.next();
                } while (toggle == 0);
                break;
            }

            // This runs once after the whole tree is built.
            grouping.release();
            // When Graph.debugFlag is set, this raises the shared BaseNode.flag, which every
            // traversal and BaseNode constructor read afterwards.
            if (Graph.debugFlag) {
                toggle++;
                BaseNode.flag = toggle;
            }
            return tree;
        }
    }
}
