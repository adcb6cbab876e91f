// Stand-in for the host platform: the debugger UI's expression evaluation.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;

/** Evaluates expressions in the scope of a frame. */
public abstract class XDebuggerEvaluator {
  /** Evaluates the expression and hands the value (or the error) to the callback, on any thread. */
  public abstract void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition);

  /** Whether code fragments (several statements) can be evaluated, not only expressions. */
  public boolean isCodeFragmentEvaluationSupported() {
    return true;
  }

  public EvaluationMode getEvaluationMode(String text, int startOffset, int endOffset, com.intellij.psi.PsiFile psiFile) {
    return EvaluationMode.EXPRESSION;
  }

  /** The expression at the offset of the document, or null when the evaluator finds none. */
  public ExpressionInfo getExpressionInfoAtOffset(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Document document,
                                                  int offset, boolean sideEffectsAllowed) {
    return null;
  }

  /** Receives an evaluation's value or error. */
  public interface XEvaluationCallback {
    void evaluated(XValue result);

    void errorOccurred(String errorMessage);
  }
}
