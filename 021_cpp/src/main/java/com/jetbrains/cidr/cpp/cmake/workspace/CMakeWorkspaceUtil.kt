/*
 * Answers whether CMake scripts among a set of files turn on standard library modules
 * (CXX_MODULE_STD), gives a PSI view of a CMake file, and deletes files with error handling. The
 * detection resolves each path to a virtual file, then to a CMakeFile, and inspects set,
 * set_property and set_target_properties calls under a read action. The PSI helpers reuse a
 * committed document's cached PSI when it is current and otherwise parse text afresh. Deletion
 * logs failures, ignores missing files and may show a warning notification.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.descendantsOfType
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.cidr.cpp.cmake.CMakeCoroutinesHelper
import com.jetbrains.cidr.cpp.cmake.MachinePath
import com.jetbrains.cmake.CMakeListsFileType
import com.jetbrains.cmake.completion.contributors.providers.CMakeStandardCommands
import com.jetbrains.cmake.psi.CMakeCommand
import com.jetbrains.cmake.psi.CMakeElementFactory
import com.jetbrains.cmake.psi.CMakeFile
import com.jetbrains.cmake.psi.util.CMakePsiUtils
import org.jetbrains.annotations.ApiStatus
import java.io.File
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.nio.file.AccessDeniedException
import java.nio.file.NoSuchFileException
import kotlin.coroutines.cancellation.CancellationException

private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

/**
 * Stops at the first file that turns the option on. Files whose extension is not a CMake extension
 * are skipped without touching the VFS.
 */
fun isAutoSTDModuleSearchPathsEnabled(project: Project, dependencyFiles: Set<File>): Boolean = runBlockingCancellable {
  dependencyFiles.any { file ->
    if (file.extension !in CMakeListsFileType.getAllExtensions()) {
      return@any false
    }

    val path = file.toPath()
    val vfsManager = VirtualFileManager.getInstance()
    // The cheap lookup runs first inside a read action. Only when the file is not yet known does
    // it fall back to refreshing the VFS for that path.
    val vf = readAction { vfsManager.findFileByNioPath(path) } ?: vfsManager.refreshAndFindFileByNioPath(path)

    readAction {
      if (vf == null || !vf.isValid) {
        return@readAction false
      }
      val cmakeFile = PsiManager.getInstance(project).findFile(vf) as? CMakeFile ?: return@readAction false
      if (!cmakeFile.isValid) {
        return@readAction false
      }
      cmakeFile
        .descendantsOfType<CMakeCommand>()
        .filter {
          CMakePsiUtils.isCommand(it, CMakeStandardCommands.SET_COMMAND_NAME) ||
          CMakePsiUtils.isCommand(it, CMakeStandardCommands.SET_PROPERTY_COMMAND_NAME) ||
          CMakePsiUtils.isCommand(it, CMakeStandardCommands.SET_TARGET_PROPERTIES)
        }
        .any { cmd ->
          val argList = cmd.cMakeArgumentList ?: return@any false
          when {
            CMakePsiUtils.isCommand(cmd, CMakeStandardCommands.SET_COMMAND_NAME) -> {
              // The variable name must be the first argument and the value the second, e.g.
              // set(CMAKE_CXX_MODULE_STD ON) yields true.
              argList.getOrNull(0)?.text == "CMAKE_CXX_MODULE_STD" && isCMakeTrue(argList.getOrNull(1)?.text)
            }
            CMakePsiUtils.isCommand(cmd, CMakeStandardCommands.SET_PROPERTY_COMMAND_NAME) -> {
              val propertyKeywordIndex = argList.indexOfFirst { it.text == "PROPERTY" }
              val propertyIndex = argList.indexOfFirst { it.text == "CXX_MODULE_STD" }
              // Only first occurrences count, and CXX_MODULE_STD must directly follow PROPERTY.
              // For example, in set_property(TARGET app PROPERTY CXX_MODULE_STD 1) the indexes are
              // 2 and 3, and the value at 4 is "1".
              propertyIndex >= 0 && propertyKeywordIndex + 1 == propertyIndex && isCMakeTrue(argList.getOrNull(propertyIndex + 1)?.text)
            }
            CMakePsiUtils.isCommand(cmd, CMakeStandardCommands.SET_TARGET_PROPERTIES) -> {
              val propertyKeywordIndex = argList.indexOfFirst { it.text == "PROPERTIES" }
              val propertyIndex = argList.indexOfFirst { it.text == "CXX_MODULE_STD" }
              // Here the property need only appear somewhere after PROPERTIES. For example, in
              // set_target_properties(app PROPERTIES CXX_STANDARD 23 CXX_MODULE_STD TRUE) the
              // indexes are 1 and 4, and the value at 5 is "TRUE".
              propertyIndex >= 0 && propertyKeywordIndex < propertyIndex && isCMakeTrue(argList.getOrNull(propertyIndex + 1)?.text)
            }
            else -> false
          }
        }
    }
  }
}

/**
 * Accepts only exact "1" and case-insensitive ON or TRUE. A null, missing argument and values such
 * as YES or 2 give false.
 */
private fun isCMakeTrue(str: String?): Boolean =
  str == "1" || str.equals("ON", ignoreCase = true) || str.equals("TRUE", ignoreCase = true)

@RequiresReadLock
fun createOrGetCMakeFile(project: Project, file: VirtualFile): PsiFile? {
  val document = FileDocumentManager.getInstance().getCachedDocument(file)
  // With no cached document, or one whose stamp differs from the file's, the document's text
  // cannot be trusted, so the text is loaded from the file itself. A read failure yields null.
  if (document == null || document.modificationStamp != file.modificationStamp) {
    try {
      return CMakeElementFactory.createFile(project, VfsUtilCore.loadText(file))
    }
    catch (e: IOException) {
      return null
    }
  }
  // The document matches the file, so its committed PSI or its text is used.
  return createOrGetCMakeFile(project, document)
}

private fun getPsiFile(project: Project, document: Document): PsiFile? {
  val psiDocumentManager = PsiDocumentManager.getInstance(project)
  // An uncommitted document's PSI lags its text, so null is returned and the caller parses the
  // text instead.
  if (psiDocumentManager.isCommitted(document)) {
    return psiDocumentManager.getCachedPsiFile(document)
  }
  return null
}

@RequiresReadLock
fun createOrGetCMakeFile(project: Project, document: Document): PsiFile {
  // Unlike the VirtualFile overload, this never returns null, because parsing the in-memory text
  // cannot fail on I/O.
  return getPsiFile(project, document) ?: CMakeElementFactory.createFile(project, document.text)
}

/**
 * This function handles all exceptions during removal but cancellation and notifies a user if an exception is not [NoSuchFileException].
 */
@ApiStatus.Internal
@Deprecated("Use suspend version instead.")
fun deleteFilesWithExceptionHandling(
  project: Project,
  notificationConfig: DeletionNotificationConfig?,
  filesToDelete: List<MachinePath>,
) {
  // Blocks the calling thread until deletion finishes, while still honouring progress
  // cancellation.
  runBlockingCancellable { deleteFilesWithExceptionHandlingSuspend(project, notificationConfig, filesToDelete) }
}

/**
 * This function handles all exceptions during removal but cancellation and notifies a user if an exception is not [NoSuchFileException].
 */
@ApiStatus.Internal
suspend fun deleteFilesWithExceptionHandlingSuspend(
  project: Project,
  notificationConfig: DeletionNotificationConfig?,
  filesToDelete: List<MachinePath>,
) {
  try {
    CMakeCoroutinesHelper.removeFilesSuspend(filesToDelete)
  }
  catch (e: CancellationException) {
    // CancellationException is itself an Exception, so it is rethrown here before the general
    // handler could swallow it.
    throw e
  }
  catch (e: Exception) {
    LOG.warn(e)

    // The root cause is tested so that a missing or denied file is still recognised when it is
    // wrapped in other exceptions.
    val rootCause = ExceptionUtil.getRootCause(e)
    if (rootCause is NoSuchFileException) {
      return
    }

    // Without a configuration, a failure is only logged.
    if (notificationConfig == null) return

    @Suppress("UnstableApiUsage")
    val notification = NotificationGroupManager.getInstance().getNotificationGroup(notificationConfig.notificationGroupId)
      .createNotification(notificationConfig.notificationMessage, NotificationType.WARNING)

    // The extra subtitle appears only when access was denied and a subtitle is configured.
    if (rootCause is AccessDeniedException && notificationConfig.accessDeniedSubtitle != null) {
      notification.setSubtitle(notificationConfig.accessDeniedSubtitle)
    }
    notification.notify(project)
  }
}
