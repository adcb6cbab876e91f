// Stand-in for the host platform: the range of an expression in a document and the text to evaluate for it.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.util.TextRange;

public class ExpressionInfo {
  private final TextRange myTextRange;
  private final String myExpressionText;

  public ExpressionInfo(TextRange textRange, String expressionText) {
    myTextRange = textRange;
    myExpressionText = expressionText;
  }

  public TextRange getTextRange() {
    return myTextRange;
  }

  public String getExpressionText() {
    return myExpressionText;
  }
}
