// Stand-in for the host platform: the debugger UI's breakpoints.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;

/** A kind of breakpoint, registered as com.intellij.xdebugger.breakpointType. */
public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?, ?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String id;
  private final String title;

  protected XBreakpointType(String id, String title) {
    this.id = id;
    this.title = title;
  }

  public final String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public P createProperties() {
    return null;
  }

  /**
   * The settings of a new breakpoint from the text typed in the type's add dialog (here: the `break` command's
   * argument), or null when breakpoints of the type are not added by a text.
   */
  public P createProperties(String text) {
    return null;
  }

  /** How a breakpoint of the type is listed. */
  public String getDisplayText(B breakpoint) {
    return title;
  }
}
