/*
 * Builds the compile action's label from the list of compilable files.
 */
@file:JvmName("CLionCompileCurrentFileActionKt")

package com.jetbrains.cidr.cpp.actions

import com.intellij.idea.ActionsBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.CLionExecutionBundle

private fun basicText(): String = ActionsBundle.actionText("CompileFile")

internal fun presentationText(event: AnActionEvent?, files: List<VirtualFile>): String {
  // A missing or disabled presentation always gets the plain label, whatever the files are.
  if (event?.presentation?.isEnabled != true) return basicText()

  return when (files.size) {
    0 -> basicText()
    // A single file's name is shortened with an ellipsis to at most 23 characters and appended in
    // quotes.
    1 -> "${basicText()} '${StringUtil.shortenPathWithEllipsis(files[0].name, 23)}'"
    else -> "${basicText()} ${CLionExecutionBundle.message("cpp.compileCurrentFile.action.selectedFiles.description")}"
  }
}
