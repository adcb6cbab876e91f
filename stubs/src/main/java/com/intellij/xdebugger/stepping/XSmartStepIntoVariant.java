// Stand-in for the host platform: one of the calls of a line that smart step into can enter.
package com.intellij.xdebugger.stepping;

public abstract class XSmartStepIntoVariant {
  public abstract String getText();
}
