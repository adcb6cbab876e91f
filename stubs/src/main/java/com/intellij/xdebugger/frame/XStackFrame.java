// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

/** One frame of a stack: its place, its variables and an evaluator in its scope. */
public abstract class XStackFrame extends XValueContainer {
  public XSourcePosition getSourcePosition() {
    return null;
  }

  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  /** What tells two frames of successive stops apart as the same frame; null: none. */
  public Object getEqualityObject() {
    return null;
  }

  public void customizePresentation(ColoredTextContainer component) {
    XSourcePosition position = getSourcePosition();
    component.append(position == null ? "<frame>" : position.getFile().getName() + ":" + (position.getLine() + 1),
                     SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
