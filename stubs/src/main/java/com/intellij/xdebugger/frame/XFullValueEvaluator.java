// Stand-in for the host platform: computes a value's full text on request.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
  /** Receives the full value. */
  public interface XFullValueEvaluationCallback {
    void evaluated(String fullValue);

    void errorOccurred(String errorMessage);
  }

  public abstract void startEvaluation(XFullValueEvaluationCallback callback);
}
