package com.intellij.cidr.translateCode

import com.intellij.execution.ExecutionException
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs translations of a project's sources and shows each result in an editor of its own, beside the source. The last
 * translation can run again (when an option of it changes).
 */
@Service(Service.Level.PROJECT)
class CidrTranslateCodeService(private val project: Project, val scope: CoroutineScope) {
  @Volatile private var last: Pair<CidrTranslator, VirtualFile?>? = null

  /** The result shown last, and the file it is shown in. */
  @Volatile var lastResult: CidrTranslationResult? = null
    private set
  @Volatile var lastResultFile: VirtualFile? = null
    private set

  /** Translates with the translator and shows the result; a failure is told in a notification. */
  fun translate(translator: CidrTranslator, srcFile: VirtualFile?): Job {
    last = translator to srcFile
    return scope.launch {
      val result = try {
        translator.translate(null)
      }
      catch (e: ExecutionException) {
        LOG.info("Translation failed", e)
        NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP)
          .createNotification(translator.getFailedNotificationText(e), NotificationType.ERROR)
          .notify(project)
        return@launch
      } ?: return@launch
      withContext(Dispatchers.EDT) { show(result, srcFile) }
    }
  }

  /** Runs the last translation again; null when there was none. */
  fun retranslate(): Job? = last?.let { (translator, srcFile) -> translate(translator, srcFile) }

  private fun show(result: CidrTranslationResult, srcFile: VirtualFile?) {
    val name = (srcFile?.name ?: "translation") + "." + (result.fileType?.name?.lowercase() ?: "txt")
    val file = LightVirtualFile(name, result.fileType, result.text)
    result.fileInit?.invoke(file)
    lastResult = result
    lastResultFile = file
    FileEditorManager.getInstance(project).openFile(file, true)
  }

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(CidrTranslateCodeService::class.java)

    const val NOTIFICATION_GROUP: String = "CidrTranslateCode"

    @JvmStatic
    fun getInstance(project: Project): CidrTranslateCodeService = project.service()

    /** Whether translations keep everything the tool printed (directives, comments), not only the code. */
    @get:JvmName("showRawTranslatedCodeValue")
    val showRawTranslatedCode: Boolean
      get() = Registry.`is`("cidr.translated.code.show.raw")

    @JvmStatic
    fun getShowRawTranslatedCode(): Boolean = showRawTranslatedCode
  }
}
