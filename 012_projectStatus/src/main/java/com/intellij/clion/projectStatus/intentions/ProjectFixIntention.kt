/*
 * Offers an editor intention that shows project fixes in a popup docked at the top, placed near
 * the editor's best popup location. It works only when the file's virtual file carries an
 * ActionGroup in its user data under PROJECT_FIXES_KEY. Both isAvailable and invoke read that same
 * key, so the intention appears only while other code keeps a group attached to the file.
 */
package com.intellij.clion.projectStatus.intentions

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.popup.Docked
import com.intellij.clion.projectStatus.popup.ProjectFixesPopup
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiFile

class ProjectFixIntention : IntentionAction {
  override fun getText() = CLionProjectStatusBundle.message("project.fix.intention.name")

  override fun getFamilyName() = CLionProjectStatusBundle.message("project.fix.intention.family.name")

  /**
   * Needs an editor and a non-null group; the let turns any group into true, and a null anywhere
   * in the chain falls through to false.
   */
  override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean = editor != null &&
                                                                                            psiFile?.virtualFile?.getUserData(PROJECT_FIXES_KEY)
                                                                                              ?.let { true } ?: false

  /**
   * The call only builds and shows a popup and changes no documents, so it does not need the write
   * lock.
   */
  override fun startInWriteAction() = false

  override fun invoke(project: Project, editor: Editor?, psiFile: PsiFile?) {
    editor ?: return

    psiFile?.virtualFile?.let { file ->
      val fixActionGroup: ActionGroup = file.getUserData(PROJECT_FIXES_KEY) ?: return

      // The actions in the group get the project and the file from this context, not from the
      // editor.
      val dataContext = SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, project)
        .add(CommonDataKeys.VIRTUAL_FILE, file)
        .build()
      ProjectFixesPopup(dataContext, Docked.TOP, fixActionGroup).show(JBPopupFactory.getInstance().guessBestPopupLocation(editor))
    }
  }
}
