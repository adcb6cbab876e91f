// Stand-in for the host platform: an expression typed in the debugger.
package com.intellij.xdebugger;

/** The text of an expression to evaluate or watch. */
public interface XExpression {
  String getExpression();
}
