// Stand-in for the host platform: the regular-expression help, shown in a message.
package com.intellij.find.impl;

import com.intellij.openapi.ui.Messages;

import java.awt.Component;

public final class RegExHelpPopup {
  private RegExHelpPopup() {}

  public static Runnable createRegExLinkRunnable(Component owner) {
    return () -> Messages.showInfoMessage(".  any character\n*  zero or more\n+  one or more\n?  optional\n[abc]  one of\n^ $  start, end\n|  or",
                                          "Regular Expression Syntax");
  }
}
