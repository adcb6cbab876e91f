// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** A function a template variable's expression calls by name (registered as "liveTemplateMacro"). */
public abstract class Macro {
  public abstract String getName();

  /** The value a template shows when the macro gives none. */
  public String getDefaultValue() {
    return "";
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }

  public abstract Result calculateResult(Expression[] params, ExpressionContext context);
}
