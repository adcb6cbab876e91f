// Stand-in for the host platform: a code insight action that works in the editor of an injected fragment at the caret.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public abstract class BaseCodeInsightAction extends CodeInsightAction {
  /** The editor of the injected fragment at the editor's caret: the stand-in injects none, so the editor itself. */
  public static Editor getInjectedEditor(Project project, Editor editor, boolean commit) {
    return editor;
  }
}
