// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** The place children go to. */
public interface XCompositeNode extends com.intellij.xdebugger.Obsolescent {
  void addChildren(XValueChildrenList children, boolean last);

  void setErrorMessage(String errorMessage);

  default void setErrorMessage(String errorMessage, XDebuggerTreeNodeHyperlink link) {
    setErrorMessage(errorMessage);
  }

  default void setMessage(String message, javax.swing.Icon icon, com.intellij.ui.SimpleTextAttributes attributes, XDebuggerTreeNodeHyperlink link) {
  }

  default void tooManyChildren(int remaining) {
  }

  default void setAlreadySorted(boolean alreadySorted) {
  }
}
