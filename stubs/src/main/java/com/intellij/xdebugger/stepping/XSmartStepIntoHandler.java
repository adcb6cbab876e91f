// Stand-in for the host platform: lists the calls of the current line that smart step into can enter, and enters one.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;

import java.util.List;

public abstract class XSmartStepIntoHandler<V extends XSmartStepIntoVariant> {
  public abstract List<V> computeSmartStepVariants(XSourcePosition position);

  public abstract void startStepInto(V variant);
}
