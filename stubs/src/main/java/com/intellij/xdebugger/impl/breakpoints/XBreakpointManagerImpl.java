// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The breakpoints of a project, in the order they were added; listeners hear each change. */
public class XBreakpointManagerImpl implements XBreakpointManager {
  private final List<XBreakpoint<?>> breakpoints = new CopyOnWriteArrayList<>();
  private final List<XBreakpointListener<XBreakpoint<?>>> listeners = new CopyOnWriteArrayList<>();

  @Override
  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line,
                                                                             P properties) {
    return added(new XLineBreakpointImpl<>(type, fileUrl, line, properties));
  }

  @Override
  public <P extends XBreakpointProperties> XBreakpoint<P> addBreakpoint(XBreakpointType<XBreakpoint<P>, P> type, P properties) {
    return added(new XBreakpointBase<>(type, properties));
  }

  private <B extends XBreakpoint<?>> B added(B breakpoint) {
    breakpoints.add(breakpoint);
    for (XBreakpointListener<XBreakpoint<?>> l : listeners) l.breakpointAdded(breakpoint);
    return breakpoint;
  }

  @Override
  public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (!breakpoints.remove(breakpoint)) return;
    for (XBreakpointListener<XBreakpoint<?>> l : listeners) l.breakpointRemoved(breakpoint);
  }

  @Override
  public XBreakpoint<?>[] getAllBreakpoints() {
    return breakpoints.toArray(new XBreakpoint<?>[0]);
  }

  @Override
  public void addBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener) {
    listeners.add(listener);
  }

  @Override
  public void removeBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener) {
    listeners.remove(listener);
  }
}
