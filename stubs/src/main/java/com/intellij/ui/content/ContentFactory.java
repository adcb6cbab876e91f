// Stand-in for the host platform: the contents (tabs) of tool windows and session layouts.
package com.intellij.ui.content;

import javax.swing.JComponent;

/** Makes tabs. */
public class ContentFactory {
  private static final ContentFactory INSTANCE = new ContentFactory();

  public static ContentFactory getInstance() {
    return INSTANCE;
  }

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new ContentImpl(component, displayName, isLockable);
  }
}
