// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

/** An expression that calls a macro (with no arguments). */
public final class MacroCallNode extends Expression {
  private final Macro myMacro;

  public MacroCallNode(Macro macro) {
    myMacro = macro;
  }

  public Macro getMacro() {
    return myMacro;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return myMacro.calculateResult(new Expression[0], context);
  }
}
