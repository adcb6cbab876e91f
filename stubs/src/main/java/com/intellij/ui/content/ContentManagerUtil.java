// Stand-in for the host platform: finds the content manager of a data context (its tool window's).
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.wm.ToolWindow;

public final class ContentManagerUtil {
  private ContentManagerUtil() {}

  public static ContentManager getContentManagerFromContext(DataContext dataContext, boolean requiresVisibleToolWindow) {
    ToolWindow window = PlatformDataKeys.TOOL_WINDOW.getData(dataContext);
    if (window == null || (requiresVisibleToolWindow && !window.isVisible())) return null;
    return window.getContentManager();
  }
}
