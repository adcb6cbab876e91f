// Stand-in for the host platform: a view (tab) of a run or debug session's layout.
package com.intellij.execution.ui.layout.impl;

import com.intellij.openapi.util.Key;
import com.intellij.ui.content.Content;

public final class ViewImpl {
  /** The content's id in the layout, as createContent took it. */
  public static final Key<String> ID = Content.ID_KEY;

  private ViewImpl() {}
}
