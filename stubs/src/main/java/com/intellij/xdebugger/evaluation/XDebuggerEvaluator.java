// Stand-in for the host platform: the debugger UI's expression evaluation.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;

/** Evaluates expressions in the scope of a frame. */
public abstract class XDebuggerEvaluator {
  /** Evaluates the expression and hands the value (or the error) to the callback, on any thread. */
  public abstract void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition);

  /** Receives an evaluation's value or error. */
  public interface XEvaluationCallback {
    void evaluated(XValue result);

    void errorOccurred(String errorMessage);
  }
}
