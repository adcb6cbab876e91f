/*
 * Recomputes the project-status banner for files when a ProjectStatusUpdateListener request
 * arrives, but only while the UI kind is NotificationBanner. Each request launches a coroutine
 * that asks the provider extensions in order, keeps the first non-null notification, collects
 * fixes for it, and records the state kind on the file. The banner and fixes are then cached on
 * each loaded editor, and EditorNotifications is asked to redraw that file. The updated map keeps
 * one job per file, and a newer request cancels the older one. Initializer creates the service at
 * project startup so the subscription exists early, and dispose cancels all pending work.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.PROJECT_NOTIFICATION_DATA_CACHE_KEY
import com.intellij.clion.projectStatus.PROJECT_STATE_KIND_KEY
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.clion.projectStatus.listeners.ProjectStatusUpdateListener
import com.intellij.clion.projectStatus.popup.PopupService
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.AsyncEditorLoader
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.EditorNotifications
import com.intellij.util.containers.CollectionFactory
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// this service is intended as a layer between EditorNotificationWarningProvider implementations and EditorNotifications service
@Service(Service.Level.PROJECT)
class FileProjectNotificationCacheService(private val project: Project, coroutineScope: CoroutineScope) : Disposable {
  class Initializer : ProjectActivity {
    override suspend fun execute(project: Project) {
      project.service<FileProjectNotificationCacheService>()
    }
  }

  val childScope: CoroutineScope = coroutineScope.childScope("FileProjectNotificationCacheService")

  /**
   * Weak-keyed concurrent map from each file to its latest refresh job, used to cancel a
   * superseded job.
   */
  val updated: ConcurrentMap<VirtualFile, Job> = CollectionFactory.createConcurrentWeakMap()

  data class CachedNotificationData(val notification: ProjectNotification?, val fixes: List<AnAction>)

  init {
    project.messageBus.connect(this).subscribe(
      ProjectStatusUpdateListener.TOPIC,
      object : ProjectStatusUpdateListener {
        override fun requestUpdate(file: VirtualFile?) {
          // we care about events only if we're showing notifications
          val uiService = project.service<ProjectStatusUIService>()
          if (uiService.getUiKind() != ProjectStatusUIService.UIKind.NotificationBanner) return

          // A null file means every selected file needs refreshing.
          if (file == null) scheduleRefreshVisibleFiles()
          else scheduleRefreshNotification(file)
        }
      }
    )
  }

  override fun dispose() {
    childScope.cancel()
    updated.clear()
  }

  /**
   * Covers only the selected editors' files, not every open file.
   */
  private fun scheduleRefreshVisibleFiles() {
    FileEditorManager.getInstance(project).selectedFiles
      .forEach { file -> scheduleRefreshNotification(file) }
  }

  private fun scheduleRefreshNotification(file: VirtualFile): Unit {
    // Starting lazily lets the completion handler and map entry be set up before the body runs. A
    // job finishing first would otherwise leave its finished entry stuck in the map.
    val result = childScope.launch(start = CoroutineStart.LAZY) {
      var notification: ProjectNotification? = null
      // Extension order decides priority: the first non-null result wins and later providers are
      // not asked.
      for (extension in EditorNotificationWarningProvider.EP_NAME.extensionList) {
        val result = extension.computeProjectNotification(project, file)
        if (result != null) {
          notification = result
          break
        }
      }

      //calculate fixes
      val fixes = if (notification == null) {
        emptyList()
      }
      else {
        // Fixes are collected only when a banner will be shown.
        PopupService.collectFixes(project, buildDataContext(project, file))
      }

      // If a newer request cancelled this job, stop here so stale results never overwrite file or
      // editor data.
      ensureActive()

      if (notification == null) {
        ProjectStatusWidgetCollector.logProjectStateUpdated(file.fileType, "project.is.configured")
        file.putUserData(PROJECT_FIXES_KEY, null)
        file.putUserData(PROJECT_STATE_KIND_KEY, "project.is.configured")
      }
      else {
        ProjectStatusWidgetCollector.logProjectStateUpdated(file.fileType, notification.kind)
        file.putUserData(PROJECT_STATE_KIND_KEY, notification.kind)
      }

      // cache resulting banner and actions
      with(CachedNotificationData(notification, fixes)) {
        for (editor in getEditors(project, file))
          editor.putUserData(PROJECT_NOTIFICATION_DATA_CACHE_KEY, this)
      }

      EditorNotifications.getInstance(project).updateNotifications(file)
    }

    // The two-argument remove drops the entry only if it still maps to this job, so a newer job's
    // entry survives.
    result.invokeOnCompletion { updated.remove(file, result) } // remove on completion

    // cancel previous task and store current task under a map
    updated.merge(file, result) { old, new -> old.cancel(); new }

    result.start()
  }

  companion object {
    /**
     * Context carrying only the project and file, used when collecting fixes.
     */
    internal fun buildDataContext(project: Project, file: VirtualFile): DataContext =
      SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, project)
        .add(CommonDataKeys.VIRTUAL_FILE, file)
        .build()

    internal fun getEditors(project: Project, file: VirtualFile): Sequence<FileEditor> {
      return FileEditorManager.getInstance(project).getAllEditorList(file)
        .asSequence()
        // skip text editors that are not loaded yet
        .filter { fileEditor ->
          with(fileEditor) {
            // Non-text editors are always kept, while text editors are skipped until their async
            // loading completes.
            when (this) {
              is TextEditor -> AsyncEditorLoader.isEditorLoaded(editor)
              else -> true
            }
          }
        }
    }
  }
}
