// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** Something with child values: a frame (its variables) or a value (its members). */
public abstract class XValueContainer {
  /** Hands the children to the node, on any thread. */
  public void computeChildren(XCompositeNode node) {
    node.addChildren(XValueChildrenList.EMPTY, true);
  }
}
