/*
 * A binary tree node holding a value, child and parent links and a byte height. The child setters
 * also point the new child's parent link back at this node.
 */
package collections.priority;

class TreeNode {

    Object value;

    TreeNode parent;
    TreeNode left;
    TreeNode right;

    /**
     * A byte, so heights are limited to 127.
     */
    byte height;

    public TreeNode(Object o) {
        this.value = o;
    }

    /**
     * A null child clears the left link without touching any parent link.
     */
    void setLeft(TreeNode node) {
        this.left = node;
        if (node != null) {
            node.parent = this;
        }
    }

    void setRight(TreeNode node) {
        this.right = node;
        if (node != null) {
            node.parent = this;
        }
    }

    public TreeNode getLeft() {
        return this.left;
    }

    public TreeNode getRight() {
        return this.right;
    }

    /**
     * Prints the value and height, for example "7 / 2"; the value must not be null.
     */
    public String toString() {
        return new StringBuffer(this.value.toString())
                .append(" / ")
                .append(this.height)
                .toString();
    }

}
