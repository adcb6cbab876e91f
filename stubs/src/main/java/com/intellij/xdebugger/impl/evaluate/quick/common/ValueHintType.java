// Stand-in for the host platform: how a value hint was asked for.
package com.intellij.xdebugger.impl.evaluate.quick.common;

public enum ValueHintType {
  /** The mouse rests over the text. */
  MOUSE_OVER_HINT,
  /** Quick Evaluate Expression, from the keyboard or a menu. */
  MOUSE_ALT_OVER_HINT,
  /** A click on the text. */
  MOUSE_CLICK_HINT
}
