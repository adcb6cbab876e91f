// Stand-in for the host platform: how an evaluated text is read.
package com.intellij.xdebugger.evaluation;

/** One expression, or a fragment of several statements. */
public enum EvaluationMode {
  EXPRESSION, CODE_FRAGMENT
}
