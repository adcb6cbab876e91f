package com.jetbrains.cidr.cpp.cmake.actions.generate.actions

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.cpp.cmake.actions.generate.handlers.CMakeGenerateTargetHandler
import com.jetbrains.cmake.psi.CMakeFile

/** Generate in a CMake file: adds a target's command at the caret. */
abstract class CMakeGenerateTargetAction : CodeInsightAction() {
  abstract fun getTargetHandler(): CMakeGenerateTargetHandler

  override fun getHandler(): CodeInsightActionHandler = getTargetHandler()

  override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean = file is CMakeFile
}
