/*
 * Shows a project status in the status bar for the current editor file, computing it in a
 * coroutine and caching the result per file path. getWidgetState returns the cached state when the
 * path matches and no external update was requested. Otherwise it launches a computation that asks
 * WidgetStatusProvider extensions for a status, stores the state kind and any fixes on the file's
 * user data, caches the new state and repaints. The cache, the environmentChanged flag and the
 * current job are guarded by collectingStatusJobLock. External update() calls mark the environment
 * changed and cancel the running job, while the coroutine's own repaint skips that step.
 */
package com.intellij.clion.projectStatus.widget

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.clion.projectStatus.PROJECT_FIXES_KEY
import com.intellij.clion.projectStatus.PROJECT_STATE_KIND_KEY
import com.intellij.clion.projectStatus.ProjectStatusUIService
import com.intellij.clion.projectStatus.fus.ProjectStatusWidgetCollector
import com.intellij.clion.projectStatus.listeners.ProjectStatusUpdateListener
import com.intellij.clion.projectStatus.popup.Docked
import com.intellij.clion.projectStatus.popup.PopupService
import com.intellij.clion.projectStatus.popup.ProjectFixesPopup
import com.intellij.icons.AllIcons
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.addMouseHoverListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.hover.HoverListener
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import java.awt.Component
import javax.swing.Icon
import javax.swing.JPanel
import kotlinx.coroutines.Job

private const val COROUTINE_SCOPE_ID: String = "CLion Widget Status Preemptive Coroutine Scope"

class ProjectStatusWidget(project: Project) : EditorBasedStatusBarPopup(project, false) {

  private val coroutineScope = PreemptiveCoroutineScope(
    COROUTINE_SCOPE_ID,
    ProjectStatusScopeProviderService.getInstance(project).coroutineScope
  )

  /**
   * Last computed state with the path it was computed for; null until the first computation
   * finishes.
   */
  private var cache: CacheWidget? = null
  /**
   * Set by external updates to force recomputation even when the path matches the cache, and
   * cleared when the next computation starts.
   */
  private var environmentChanged = false
  private var collectingStatusJob: Job? = null
  /**
   * Guards cache, environmentChanged and collectingStatusJob, which are read and written both by
   * the update call and by the coroutine.
   */
  private val collectingStatusJobLock = object {}

  override fun getWidgetState(file: VirtualFile?): WidgetState {
    if (ProjectStatusUIService.getInstance(project).getUiKind() != ProjectStatusUIService.UIKind.Widget) {
      return WidgetState.HIDDEN
    }

    // Stored fixes are cleared for untrusted projects, so the fixes popup has nothing stale to
    // offer.
    if (!TrustedProjects.isProjectTrusted(project)) {
      file?.putUserData(PROJECT_FIXES_KEY, null)
      return WidgetState.HIDDEN
    }

    val path = file?.path

    synchronized(collectingStatusJobLock) {
      // A cache hit needs both an unchanged environment and the same path, so switching from a.cpp
      // to b.cpp misses even when nothing else changed.
      if (cache != null && !environmentChanged) {
        if (cache!!.file == path) {
          return cache!!.widgetState
        }
      }

      // The status is computed asynchronously; the loading state is shown meanwhile.
      collectingStatusJob = coroutineScope.launchCancelling {
        // Cleared at the start, so an external update that arrives while this runs sets it again
        // and forces the next call to recompute.
        environmentChanged = false

        // The first provider registered at the EP that returns a status wins.
        val projectInfo = WidgetStatusProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.computeWidgetStatus(project, file) }
                          ?: error("Default implementation missing.")

        ProjectStatusWidgetCollector.logProjectStateUpdated(file?.fileType, projectInfo.kind)
        file?.putUserData(PROJECT_STATE_KIND_KEY, projectInfo.kind)

        // Store the available fixes for the file as an action group.

        if (projectInfo.status == Status.OK || file == null) {
          file?.putUserData(PROJECT_FIXES_KEY, null)
        }
        else {
          val context = SimpleDataContext.builder()
            .add(CommonDataKeys.PROJECT, project)
            .add(CommonDataKeys.VIRTUAL_FILE, file)
            .build()

          val fixes = PopupService.collectFixes(project, context)

          if (fixes.isNotEmpty()) {
            val group = ProjectFixesPopup.createActionGroup(fixes)
            file.putUserData(PROJECT_FIXES_KEY, group)
          }
          else {
            file.putUserData(PROJECT_FIXES_KEY, null)
          }
        }

        // The third argument enables the widget's click action only for non-OK statuses, so the
        // fixes popup opens only when there is something to fix.
        val widgetState = WidgetState(projectInfo.description, null, projectInfo.status != Status.OK)

        widgetState.icon = getIcon(projectInfo.status)

        synchronized(collectingStatusJobLock) {
          // The write is taken under the lock because getWidgetState reads the cache from the
          // calling thread.
          cache = CacheWidget(path, widgetState)
        }

        // Passing false keeps the repaint from marking the environment changed and cancelling,
        // which would otherwise discard this result and restart the computation.
        internalUpdate(null, false)
      }

      // This compares with the previous cache, which the new job has not replaced yet.
      if (FileUtil.pathsEqual(file?.path, cache?.file)) {
        // The file has not changed, so the widget stays visible while the status is updated in the background.
        return WidgetState.NO_CHANGE_MAKE_VISIBLE
      }
    }

    // The animated loading state stays until the coroutine caches a result and repaints.
    return LOADING_WIDGET_STATE
  }

  override fun update(finishUpdate: Runnable?) {
    internalUpdate(finishUpdate, true)
  }

  private fun internalUpdate(finishUpdate: Runnable?, externalUpdate: Boolean) {
    if (externalUpdate) synchronized(collectingStatusJobLock) {
      environmentChanged = true
      collectingStatusJob?.cancel()
    }

    super.update(finishUpdate)
  }

  private fun getIcon(status: Status): Icon =
    when (status) {
      Status.OK      -> AllIcons.Toolwindows.ToolWindowProject
      Status.Warning -> AllIcons.General.Warning
      Status.Info    -> AllIcons.General.Information
    }

  // Creates the fixes popup for the widget and fills it asynchronously.
  override fun createPopup(context: DataContext): ListPopup {
    val popup = ProjectFixesPopup(context, Docked.BOTTOM)

    project.service<PopupService>().collectFixesAndUpdate(popup, context)
    ProjectStatusWidgetCollector.logFixMenuShown()

    return popup
  }

  /**
   * This must be called after construction, otherwise update requests are never received. The
   * listener ignores its file argument, so each request recomputes for the current file.
   */
  fun initialize() {
    myConnection.subscribe(ProjectStatusUpdateListener.TOPIC, object : ProjectStatusUpdateListener {
      override fun requestUpdate(file: VirtualFile?) {
        if (ProjectStatusUIService.getInstance(project).getUiKind() != ProjectStatusUIService.UIKind.Widget) return

        update()
      }
    })
  }

  override fun createComponent(): JPanel {
    val component = super.createComponent()

    registerMouseHoverWidgetListener(component)

    return component
  }

  private fun registerMouseHoverWidgetListener(component: JPanel) {
    component.addMouseHoverListener(this, object : HoverListener() {
      private var timeStamp = 0L

      override fun mouseEntered(component: Component, x: Int, y: Int) {
        timeStamp = System.currentTimeMillis()
      }

      override fun mouseMoved(component: Component, x: Int, y: Int) {}

      override fun mouseExited(component: Component) {
        // For example, if the pointer enters at 1000 ms and leaves at 1600 ms, then 1000 + 500 <
        // 1600 and the observation is logged, while leaving at 1400 ms logs nothing.
        if (timeStamp + MOUSE_STAY_TIME_LIMIT < System.currentTimeMillis()) {
          ProjectStatusWidgetCollector.logWidgetObserved()
        }
      }
    })
  }

  override fun createInstance(project: Project): StatusBarWidget = ProjectStatusWidget(project)

  override fun ID(): String = ProjectStatusWidget.ID

  private data class CacheWidget(val file: String?, val widgetState: WidgetState)

  companion object {
    const val ID: String = "ProjectStatusWidget"

    // Minimum hover time in milliseconds for the widget to be logged as observed.
    const val MOUSE_STAY_TIME_LIMIT = 500L

    /**
     * One instance is shared by every widget, with its click action disabled while loading.
     */
    private val LOADING_WIDGET_STATE = WidgetState(CLionProjectStatusBundle.message("project.status.widget.loading"), null, false).apply {
      icon = AnimatedIcon.Default()
    }
  }
}
