// Stand-in for the host platform: a link shown after a value in the debugger's trees.
package com.intellij.xdebugger.frame;

import java.awt.event.MouseEvent;

public abstract class XDebuggerTreeNodeHyperlink {
  private final String myLinkText;

  protected XDebuggerTreeNodeHyperlink(String linkText) {
    myLinkText = linkText;
  }

  public String getLinkText() {
    return myLinkText;
  }

  public abstract void onClick(MouseEvent event);
}
