// Stand-in for the host platform: finds the content manager of a data context (its tool window's).
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.wm.ToolWindow;

public final class ContentManagerUtil {
  private ContentManagerUtil() {}

  public static ContentManager getContentManagerFromContext(DataContext dataContext, boolean requiresVisibleToolWindow) {
    ContentManager manager = PlatformDataKeys.CONTENT_MANAGER.getData(dataContext);
    if (manager != null) return manager;
    ToolWindow window = PlatformDataKeys.TOOL_WINDOW.getData(dataContext);
    if (window == null || (requiresVisibleToolWindow && !window.isVisible())) return null;
    return window.getContentManager();
  }
}
