// Stand-in for the host platform.
package com.intellij.openapi.wm;

/** The ids of the host's own tool windows. */
public final class ToolWindowId {
  public static final String RUN = "Run";
  public static final String PROJECT_VIEW = "Project";
  public static final String TODO_VIEW = "TODO";
  public static final String STRUCTURE_VIEW = "Structure";
  public static final String FIND = "Find";
  public static final String DEBUG = "Debug";
  public static final String MESSAGES_WINDOW = "Messages";
  public static final String BUILD = "Build";
  public static final String SERVICES = "Services";

  private ToolWindowId() {}
}
