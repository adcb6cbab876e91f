// Stand-in for the host platform.
package com.intellij.openapi.wm;

/** The side of the frame a tool window is docked at. */
public final class ToolWindowAnchor {
  public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

  private final String myName;

  private ToolWindowAnchor(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
