/*
 * Adds a ProjectFixIntention to the intention menu as an inspection fix whenever the host file's
 * virtual file holds a PROJECT_FIXES_KEY group. This is the same check as
 * ProjectFixIntention.isAvailable, except that no editor is required.
 */
package com.intellij.clion.projectStatus.intentions

import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class ProjectFixesIntentionContributor : IntentionMenuContributor {
  override fun collectActions(hostEditor: Editor, hostFile: PsiFile, intentions: ShowIntentionsPass.IntentionsInfo,
                              passIdToShowIntentionsFor: Int, offset: Int) {
    val file = hostFile.virtualFile ?: return
    if (file.getUserData(PROJECT_FIXES_KEY) != null) {
      // A new intention instance is created on each collection, and every other descriptor
      // argument is passed as null.
      intentions.inspectionFixesToShow.add(HighlightInfo.IntentionActionDescriptor(ProjectFixIntention(), null, null, null, null, null, null, null))
    }
  }
}
