// Stand-in for the host platform: what a run layout's tabs put into the data context of their actions.
package com.intellij.execution.ui.layout;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.ui.content.Content;

public interface ViewContext {
  /** The contents (tabs) an action of a run layout is invoked on. */
  DataKey<Content[]> CONTENT_KEY = DataKey.create("runnerContents");
}
