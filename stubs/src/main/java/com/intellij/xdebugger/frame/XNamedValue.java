// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

/** A value with a name: a variable or a member. */
public abstract class XNamedValue extends XValue {
  protected final String myName;

  protected XNamedValue(String name) {
    myName = name;
  }

  public final String getName() {
    return myName;
  }
}
