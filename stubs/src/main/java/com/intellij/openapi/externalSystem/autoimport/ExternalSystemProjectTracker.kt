// Stand-in for the host platform: the tracker of imported build-system projects, which offers to load their changes.
package com.intellij.openapi.externalSystem.autoimport

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

/** A build-system project: the system and the project's path. */
data class ExternalSystemProjectId(val systemId: ProjectSystemId, val externalProjectPath: String)

enum class ExternalSystemRefreshStatus { SUCCESS, CANCEL }

interface ExternalSystemProjectListener {
  fun onProjectReloadStart() {}

  fun onProjectReloadFinish(status: ExternalSystemRefreshStatus) {}
}

interface ExternalSystemProjectReloadContext {
  /** Whether the user asked for the reload. */
  val isExplicitReload: Boolean
}

/** What the tracker knows of a build-system project: how to reload it and how to hear of its reloads. */
interface ExternalSystemProjectAware {
  val projectId: ExternalSystemProjectId
  val settingsFiles: Set<String>

  fun subscribe(listener: ExternalSystemProjectListener, parentDisposable: Disposable)

  fun reloadProject(context: ExternalSystemProjectReloadContext)
}

/**
 * Keeps the registered projects; one marked dirty gets, on the next change processing, a notification (the floating
 * toolbar's "Load Changes") whose action reloads it explicitly. A finished reload clears the mark.
 */
@Service(Service.Level.PROJECT)
class ExternalSystemProjectTracker(private val project: Project) {
  private class Tracked(val aware: ExternalSystemProjectAware) {
    @Volatile var active = false
    @Volatile var dirty = false
    @Volatile var notification: Notification? = null
  }

  private val tracked = ConcurrentHashMap<ExternalSystemProjectId, Tracked>()

  fun register(projectAware: ExternalSystemProjectAware, parentDisposable: Disposable) {
    val entry = Tracked(projectAware)
    tracked[projectAware.projectId] = entry
    val disposable = Disposer.newDisposable(parentDisposable)
    Disposer.register(disposable) { tracked.remove(projectAware.projectId, entry) }
    projectAware.subscribe(object : ExternalSystemProjectListener {
      override fun onProjectReloadFinish(status: ExternalSystemRefreshStatus) {
        if (status != ExternalSystemRefreshStatus.SUCCESS) return
        entry.dirty = false
        entry.notification?.expire()
      }
    }, disposable)
  }

  fun activate(id: ExternalSystemProjectId) {
    tracked[id]?.active = true
  }

  fun markDirty(id: ExternalSystemProjectId) {
    tracked[id]?.dirty = true
  }

  fun scheduleChangeProcessing() {
    for (entry in tracked.values) {
      if (!entry.active || !entry.dirty || entry.notification?.isExpired == false) continue
      val name = entry.aware.projectId.systemId.readableName
      val notification = Notification("External System", "Load $name Changes", "$name project needs to be reloaded", NotificationType.INFORMATION)
      notification.addAction(NotificationAction.createSimpleExpiring("Load $name Changes") {
        entry.aware.reloadProject(object : ExternalSystemProjectReloadContext {
          override val isExplicitReload = true
        })
      })
      entry.notification = notification
      notification.notify(project)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ExternalSystemProjectTracker = project.service()
  }
}
