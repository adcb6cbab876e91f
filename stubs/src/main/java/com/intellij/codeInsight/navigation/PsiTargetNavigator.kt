// Stand-in for the host platform: navigation to one of several elements.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.awt.event.MouseEvent

/** Goes to the target when there is one; with several, to the first (the chooser popup's first row). */
class PsiTargetNavigator<T : PsiElement>(private val supplier: () -> List<T>) {
  fun navigate(mouseEvent: MouseEvent?, title: String, project: Project): Boolean {
    val target = supplier().firstOrNull() ?: return false
    val file = target.containingFile?.virtualFile ?: return false
    FileEditorManager.getInstance(project).openFile(file, true)
    FileEditorManager.getInstance(project).selectedTextEditor?.caretModel?.moveToOffset(target.textRange.startOffset)
    return true
  }
}
