// Stand-in for the host platform: an expression typed in the debugger, as text.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;

public final class XExpressionImpl implements XExpression {
  private final String myExpression;

  private XExpressionImpl(String expression) {
    myExpression = expression;
  }

  public static XExpressionImpl fromText(String text) {
    return new XExpressionImpl(text == null ? "" : text);
  }

  @Override
  public String getExpression() {
    return myExpression;
  }
}
