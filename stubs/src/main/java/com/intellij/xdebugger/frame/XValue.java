// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** A value the debugger shows: its presentation and its children. */
public abstract class XValue extends XValueContainer {
  /** Hands the presentation (type, value text, whether it has children) to the node, on any thread. */
  public abstract void computePresentation(XValueNode node, XValuePlace place);

  /** The expression that evaluates to this value, or null. */
  public String getEvaluationExpression() {
    return null;
  }

  /** Whether the value has a place in the source (computeSourcePosition gives it). */
  public boolean canNavigateToSource() {
    return false;
  }

  public void computeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  /** Gives the callback the position where the value is shown inline; NO when it has none. */
  public com.intellij.util.ThreeState computeInlineDebuggerData(XInlineDebuggerDataCallback callback) {
    return com.intellij.util.ThreeState.UNSURE;
  }
}
