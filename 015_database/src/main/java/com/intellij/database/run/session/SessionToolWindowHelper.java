/*
 * Lazily registers a project tool window under a fixed id and icon, and removes it again once it
 * holds no content. getOrCreateToolWindow returns an already registered window; otherwise it
 * registers one anchored at the bottom, sets the icon and attaches a listener. When a content
 * removal leaves the window empty, the listener hides and unregisters the window and disposes its
 * content manager, so the next call registers a fresh one. getToolWindow only looks the window up
 * and may return null.
 */
package com.intellij.database.run.session;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionToolWindowHelper {
  private final String myToolWindowId;
  private final @NotNull Icon myIcon;

  public SessionToolWindowHelper(@NotNull String id, @NotNull Icon icon) {
    myToolWindowId = id;
    myIcon = icon;
  }

  public @NotNull ToolWindowEx getOrCreateToolWindow(@NotNull Project project) {
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    // The cast assumes the manager returns ToolWindowEx instances for this id.
    ToolWindowEx w = (ToolWindowEx)manager.getToolWindow(myToolWindowId);
    if (w == null) {
      // The window is registered with closable content and bottom anchoring, and can be used in
      // dumb mode.
      w = (ToolWindowEx)manager.registerToolWindow(myToolWindowId, true, ToolWindowAnchor.BOTTOM, project.getMessageBus(), true);
      w.setIcon(myIcon);
      ToolWindow finalW = w;
      w.getContentManager().addContentManagerListener(new ContentManagerListener() {
        @Override
        public void contentRemoved(@NotNull ContentManagerEvent event) {
          // The count is read after the removal, so the window is destroyed only when the last
          // content has gone.
          if (finalW.getContentManager().getContentCount() == 0) {
            destroy(project, finalW, manager);
          }
        }
      });
      setup(project, w);
    }
    return w;
  }

  @Nullable
  public ToolWindow getToolWindow(@NotNull Project project) {
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    return manager.getToolWindow(myToolWindowId);
  }

  public @NotNull String getToolWindowId() {
    return myToolWindowId;
  }

  private void destroy(@NotNull Project project,
                       @NotNull ToolWindow w,
                       @NotNull ToolWindowManager manager) {
    // The window is hidden first, then unregistered so the id can be registered again, and finally
    // its content manager is disposed.
    w.hide(null);
    manager.unregisterToolWindow(myToolWindowId);
    Disposer.dispose(w.getContentManager());
  }


  /**
   * Called once right after a new window is registered and its listener attached; the body is
   * empty.
   */
  private void setup(@NotNull Project project, @NotNull ToolWindowEx toolWindow) {
  }
}
