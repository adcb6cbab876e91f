/*
 * Project service that keeps in the workspace file which UI shows project status: banner, widget
 * or none. Setting a kind stores the new state and then refreshes status, editor notifications and
 * the widget, so each reads the new kind.
 */
package com.intellij.clion.projectStatus

import com.intellij.clion.projectStatus.listeners.requestProjectStatusUpdate
import com.intellij.clion.projectStatus.widget.ProjectStatusWidgetFactory
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.ui.EditorNotifications
import kotlinx.serialization.Serializable

@Service(Service.Level.PROJECT)
@State(name = "ProjectStatusUIService", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
internal class ProjectStatusUIService(private val project: Project) : SerializablePersistentStateComponent<ProjectStatusUIService.State>(State()) {
  companion object {
    fun getInstance(project: Project): ProjectStatusUIService = project.service()

    suspend fun getInstanceAsync(project: Project): ProjectStatusUIService {
      return project.serviceAsync()
    }

    /**
     * The Widget kind is chosen only when the registry flag is on; otherwise the kind is
     * NotificationBanner.
     */
    private fun getDefaultUiKind(): UIKind {
      return if (isWidgetEnabled()) UIKind.Widget else UIKind.NotificationBanner
    }
  }

  fun getUiKind(): UIKind = state.uiKindId

  fun setUiKind(value: UIKind) {
    // copy replaces uiKindId, the only field, and updateUI runs after the new state is stored.
    updateState { it.copy(value) }.also {
      updateUI()
    }
  }

  private fun updateUI() {
    project.requestProjectStatusUpdate()
    EditorNotifications.getInstance(project).updateAllNotifications()
    project.service<StatusBarWidgetsManager>().updateWidget(ProjectStatusWidgetFactory::class.java)
  }

  @Serializable
  data class State(val uiKindId: UIKind = getDefaultUiKind())

  @Serializable
  enum class UIKind {
    NotificationBanner,
    Widget,
    None
  }
}
