/*
 * Holds per-project reload flags in atomics, so they can be read and written from any thread.
 * Setting isReloadNeeded also refreshes the UI, through either the floating toolbar or editor
 * notifications, depending on the advanced setting.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorNotifications
import com.jetbrains.cidr.project.workspace.CidrWorkspaceInstantaneousStateChangeListener
import java.util.concurrent.atomic.AtomicBoolean

@Service(PROJECT)
class CMakeReloadStatusService(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeReloadStatusService {
      return project.service()
    }
  }

  private val myIsReloading = AtomicBoolean(false)
  private val myIsReloadNeeded = AtomicBoolean(false)

  var isReloading: Boolean
    get() = myIsReloading.get()
    /**
     * Only code in this module can set it, for example CMakeReloadStatusListener.
     */
    internal set(value) { myIsReloading.set(value) }

  var isReloadNeeded: Boolean
    get() = myIsReloadNeeded.get()
    set(value) {
      myIsReloadNeeded.set(value)
      // Notifications are refreshed on every set, even when the value has not changed.
      updateNotifications(value)
    }

  private fun updateNotifications(value: Boolean) {
    if (CMakeProjectsAware.isEnabled()) {
      // On the toolbar path only true triggers anything; setting false does nothing here.
      if (value) CMakeProjectsAware.notify(project)
    }
    else {
      // On the editor path the notifications are refreshed for both true and false.
      EditorNotifications.getInstance(project).updateAllNotifications()
      project.messageBus.syncPublisher(CidrWorkspaceInstantaneousStateChangeListener.TOPIC).workspaceInstantaneousStateChanged()
    }
  }
}
