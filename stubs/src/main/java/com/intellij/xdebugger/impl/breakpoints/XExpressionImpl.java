// Stand-in for the host platform: an expression typed in the debugger, as text.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;

public final class XExpressionImpl implements XExpression {
  private final String myExpression;

  private XExpressionImpl(String expression) {
    myExpression = expression;
  }

  /** An expression in a language, with the custom information its editor keeps (unused here). */
  public XExpressionImpl(String expression, com.intellij.lang.Language language, String customInfo) {
    this(expression);
  }

  public static XExpressionImpl fromText(String text) {
    return new XExpressionImpl(text == null ? "" : text);
  }

  @Override
  public String getExpression() {
    return myExpression;
  }
}
