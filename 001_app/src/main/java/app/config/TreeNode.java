/*
 * Tree node linked to its siblings, parent and child, and holding a value.
 */
package app.config;

public class TreeNode
{
  TreeNode prev;
  TreeNode next;
  TreeNode parent;
  TreeNode child;
  Object value;

  public TreeNode getPrev()
  {
    // A neighbour whose own prev is null is reported as no predecessor.
    return this.prev.prev == null ? null : this.prev;
  }

  public TreeNode getNext() {
    return this.next.next == null ? null : this.next;
  }

  public Object getValue() {
    return this.value;
  }
}
