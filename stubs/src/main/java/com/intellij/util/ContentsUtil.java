// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

/** Tab helpers of content managers. */
public final class ContentsUtil {
  private ContentsUtil() {}

  /** Adds the content, first removing the tabs of the same name; selects it when asked. */
  public static void addOrReplaceContent(ContentManager manager, Content content, boolean select) {
    for (Content existing : manager.getContents()) {
      if (existing != content && existing.getDisplayName() != null && existing.getDisplayName().equals(content.getDisplayName())) {
        manager.removeContent(existing, true);
      }
    }
    manager.addContent(content);
    if (select) manager.setSelectedContent(content);
  }
}
