package collections.priority;

import java.util.Comparator;

/**
 * A sorted set kept as an AVL tree: after each add or remove the heights of the two subtrees of
 * any node differ by at most one.
 */
class LayoutPlan extends SortedNodeTree {

    LayoutPlan(Comparator comparator) {
        super(comparator);
    }

    /**
     * A value that compares equal to one already held is not added again.
     */
    public void add(Object obj) {
        if (root == null) {
            root = new TreeNode(obj);
            size++;
            return;
        }
        TreeNode node = root;
        while (true) {
            int c = compare(obj, node.value);
            if (c == 0)
                return;
            TreeNode next = c < 0 ? node.left : node.right;
            if (next == null) {
                TreeNode leaf = new TreeNode(obj);
                if (c < 0)
                    node.setLeft(leaf);
                else
                    node.setRight(leaf);
                size++;
                rebalanceFrom(node);
                return;
            }
            node = next;
        }
    }

    public void remove(Object obj) {
        TreeNode node = findNode(obj);
        if (node == null)
            return;
        // A node with two children takes its successor's value; the successor has at most one
        // child and is unlinked instead.
        if (node.left != null && node.right != null) {
            TreeNode next = leftmostNode(node.right);
            swapValues(node, next);
            node = next;
        }
        TreeNode child = node.left != null ? node.left : node.right;
        TreeNode parent = node.parent;
        replace(node, child);
        size--;
        rebalanceFrom(parent);
    }

    public void clear() {
        super.clear();
        size = 0;
    }

    private void replace(TreeNode node, TreeNode child) {
        TreeNode parent = node.parent;
        if (parent == null) {
            root = child;
            if (child != null)
                child.parent = null;
        } else if (parent.left == node)
            parent.setLeft(child);
        else
            parent.setRight(child);
        node.parent = node.left = node.right = null;
    }

    private static int height(TreeNode n) {
        return n == null ? 0 : n.height;
    }

    private static void update(TreeNode n) {
        n.height = (byte) (Math.max(height(n.left), height(n.right)) + 1);
    }

    private void rebalanceFrom(TreeNode node) {
        while (node != null) {
            update(node);
            int balance = height(node.left) - height(node.right);
            if (balance > 1) {
                if (height(node.left.left) < height(node.left.right))
                    rotateLeft(node.left);
                node = rotateRight(node);
            } else if (balance < -1) {
                if (height(node.right.right) < height(node.right.left))
                    rotateRight(node.right);
                node = rotateLeft(node);
            }
            node = node.parent;
        }
    }

    /**
     * Lifts the right child above the node and returns it.
     */
    private TreeNode rotateLeft(TreeNode node) {
        TreeNode r = node.right;
        TreeNode parent = node.parent;
        node.setRight(r.left);
        if (parent == null) {
            root = r;
            r.parent = null;
        } else if (parent.left == node)
            parent.setLeft(r);
        else
            parent.setRight(r);
        r.setLeft(node);
        update(node);
        update(r);
        return r;
    }

    private TreeNode rotateRight(TreeNode node) {
        TreeNode l = node.left;
        TreeNode parent = node.parent;
        node.setLeft(l.right);
        if (parent == null) {
            root = l;
            l.parent = null;
        } else if (parent.left == node)
            parent.setLeft(l);
        else
            parent.setRight(l);
        l.setRight(node);
        update(node);
        update(l);
        return l;
    }
}
