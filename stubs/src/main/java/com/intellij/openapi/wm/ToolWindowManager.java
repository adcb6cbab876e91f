// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.host.HostToolWindows;
import com.intellij.openapi.project.Project;

/** The tool windows of a project, made from the toolWindow registrations. */
public abstract class ToolWindowManager {
  public static ToolWindowManager getInstance(Project project) {
    return HostToolWindows.getInstance(project);
  }

  /** The tool window of that id, set up by its factory; null if none is registered. */
  public abstract ToolWindow getToolWindow(String id);

  public abstract String[] getToolWindowIds();

  /** Makes a tool window no registration names (one the code adds at run time), with no tabs; it goes when the parent is disposed. */
  public abstract ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                                com.intellij.openapi.Disposable parentDisposable);

  /** The same; whether it works while the project is indexed aside (the host doesn't index). */
  public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                       com.intellij.openapi.Disposable parentDisposable, boolean canWorkInDumbMode) {
    return registerToolWindow(id, canCloseContent, anchor, parentDisposable);
  }

  /** Removes a tool window the code added. */
  public abstract void unregisterToolWindow(String id);

  public abstract void invokeLater(Runnable runnable);

  /** Gives the focus back to the editor (nothing here: the stand-in's editors take it when shown). */
  public void activateEditorComponent() {
  }

  public String getActiveToolWindowId() {
    return null;
  }
}
