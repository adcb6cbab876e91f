// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

/** The place a value's presentation goes to. */
public interface XValueNode extends com.intellij.xdebugger.Obsolescent {
  void setPresentation(Icon icon, String type, String value, boolean hasChildren);

  /** The presentation's type and its rendered text. */
  default void setPresentation(Icon icon, com.intellij.xdebugger.frame.presentation.XValuePresentation presentation, boolean hasChildren) {
    setPresentation(icon, presentation.getType(), presentation.renderToText(), hasChildren);
  }

  /** A link of its own after the value's text (this host shows none). */
  default void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
  }
}
