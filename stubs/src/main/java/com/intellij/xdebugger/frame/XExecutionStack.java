// Stand-in for the host platform: the debugger UI's frames and values.
package com.intellij.xdebugger.frame;

import java.util.List;

/** The stack of one thread. */
public abstract class XExecutionStack {
  private final String displayName;

  protected XExecutionStack(String displayName) {
    this.displayName = displayName;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public abstract XStackFrame getTopFrame();

  /** Hands the frames from firstFrameIndex on to the container, on any thread. */
  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  /** Receives the frames of a stack. */
  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);
  }
}
