// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** The place children go to. */
public interface XCompositeNode {
  void addChildren(XValueChildrenList children, boolean last);

  void setErrorMessage(String errorMessage);

  default boolean isObsolete() {
    return false;
  }
}
