// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** What gives a template variable its value. */
public abstract class Expression {
  public abstract Result calculateResult(ExpressionContext context);
}
