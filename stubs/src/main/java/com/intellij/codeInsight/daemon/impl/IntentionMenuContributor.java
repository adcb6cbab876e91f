// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Adds actions to the intention menu of an editor (registered as intentionMenuContributor). */
public interface IntentionMenuContributor {
  void collectActions(Editor hostEditor, PsiFile hostFile, ShowIntentionsPass.IntentionsInfo intentions, int passIdToShowIntentionsFor,
                      int offset);
}
