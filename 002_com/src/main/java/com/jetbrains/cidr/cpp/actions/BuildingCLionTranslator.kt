/*
 * Wraps another translator so that each translation first saves every open document and runs a
 * build, and only then hands the call to the wrapped translator. The name, popup text, type and
 * failure text all come straight from the delegate. The documents are saved on the EDT before the
 * build starts, so the build sees unsaved edits.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslationCommand
import com.intellij.cidr.translateCode.CidrTranslationResult
import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.execution.ExecutionException
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.jetbrains.cidr.CidrRunnerBundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BuildingCLionTranslator(
  private val project: Project,
  private val dataContext: DataContext,
  private val delegate: CidrTranslator
) : CidrTranslator {
  override val name: String
    get() = delegate.name

  override val popupItemText: String
    get() = delegate.popupItemText

  override fun getFailedNotificationText(e: ExecutionException): String {
    return delegate.getFailedNotificationText(e)
  }

  override val type: String
    get() = delegate.type

  override suspend fun translate(customCommand: CidrTranslationCommand?): CidrTranslationResult? {
    withContext(Dispatchers.EDT) {
      writeIntentReadAction {
        FileDocumentManager.getInstance().saveAllDocuments()
      }
    }
    val buildResult = build(project, dataContext)
    // A null build result lets translation go ahead. Only an aborted build, or one with errors,
    // stops it with an ExecutionException and skips the delegate.
    if (buildResult != null && (buildResult.isAborted || buildResult.hasErrors())) {
      throw ExecutionException(CidrRunnerBundle.message("build.failed", CidrRunnerBundle.message("activity.name.build")))
    }

    return delegate.translate(customCommand)
  }
}
