// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;

/** A template's $NAME$ and the expression giving its value. */
public final class Variable {
  private final String myName;
  private final Expression myExpression;

  public Variable(String name, Expression expression) {
    myName = name;
    myExpression = expression;
  }

  public String getName() {
    return myName;
  }

  public Expression getExpression() {
    return myExpression;
  }
}
