// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

/** A breakpoint (at no line of a file, such as one on a function by its name, unless a subclass says so); its type says how it is listed. */
public class XBreakpointBase<P extends XBreakpointProperties> implements XBreakpoint<P> {
  private final XBreakpointType<?, P> type;
  private final P properties;
  private volatile boolean enabled = true;
  private volatile String condition;

  public XBreakpointBase(XBreakpointType<?, P> type, P properties) {
    this.type = type;
    this.properties = properties;
  }

  @Override
  public XBreakpointType<?, P> getType() {
    return type;
  }

  @Override
  public P getProperties() {
    return properties;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public String getCondition() {
    return condition;
  }

  @Override
  public void setCondition(String condition) {
    this.condition = condition;
  }

  @Override
  public XSourcePosition getSourcePosition() {
    return null;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public String toString() {
    return ((XBreakpointType)type).getDisplayText(this);
  }
}
