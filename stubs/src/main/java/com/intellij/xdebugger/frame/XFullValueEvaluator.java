// Stand-in for the host platform: computes a value's full text on request.
package com.intellij.xdebugger.frame;

public abstract class XFullValueEvaluator {
  private final String myLinkText;
  private boolean myShowValuePopup = true;

  protected XFullValueEvaluator() {
    this("View");
  }

  /** The text of the link that asks for the full value. */
  protected XFullValueEvaluator(String linkText) {
    myLinkText = linkText;
  }

  public String getLinkText() {
    return myLinkText;
  }

  /** Whether the full value is shown in a popup of its own (false: the evaluator shows what it wants). */
  public XFullValueEvaluator setShowValuePopup(boolean value) {
    myShowValuePopup = value;
    return this;
  }

  public boolean isShowValuePopup() {
    return myShowValuePopup;
  }

  /** Receives the full value. */
  public interface XFullValueEvaluationCallback extends com.intellij.xdebugger.Obsolescent {
    void evaluated(String fullValue);

    void errorOccurred(String errorMessage);
  }

  public abstract void startEvaluation(XFullValueEvaluationCallback callback);
}
