/*
 * Project service that decides when to show or hide the Messages tool window around builds.
 * BuildListener forwards build start and finish, and RunContentListener reports run content
 * selection. Every show or hide first needs at least one registered Contributor to accept the
 * event. Showing happens later on the EDT under a lock and at most once per build id. The two
 * settings are application-wide properties that ActionsRegistrationListener exposes through the
 * tool window's gear menu.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.concurrency.resetThreadContext
import com.intellij.execution.Executor
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentWithExecutorListener
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildId
import com.jetbrains.cidr.execution.build.CidrBuildListener
import com.jetbrains.cidr.execution.build.CidrBuildResult

@Service(Service.Level.PROJECT)
class CLionBuildToolWindowActivator(private val project: Project) {
  /**
   * These sets are keyed by build id and guarded by synchronized(this). Only runContentChanged
   * removes entries, and it clears finishedNoContentCreated alone.
   */
  private val activated = HashSet<CidrBuildId>()
  private val finished = HashSet<CidrBuildId>()
  private val finishedNoContentCreated = HashSet<CidrBuildId>()

  var isShowAlways
    get() = PropertiesComponent.getInstance().getBoolean(IS_SHOW_ALWAYS_KEY, IS_SHOW_ALWAYS_DEFAULT)
    set(value) {
      PropertiesComponent.getInstance().setValue(IS_SHOW_ALWAYS_KEY, value, IS_SHOW_ALWAYS_DEFAULT)
    }

  var isShowOnlyOnWarning
    get() = PropertiesComponent.getInstance().getBoolean(IS_SHOW_ONLY_ON_WARNINGS_KEY, IS_SHOW_ONLY_ON_WARNINGS_DEFAULT)
    set(value) {
      PropertiesComponent.getInstance().setValue(IS_SHOW_ONLY_ON_WARNINGS_KEY, value, IS_SHOW_ONLY_ON_WARNINGS_DEFAULT)
    }

  fun activateIfNeeded(buildEvent: CidrBuildEvent) {
    if (!shouldActivate(buildEvent)) {
      return
    }

    ApplicationManager.getApplication().invokeLater(f@{
      synchronized(this) {
        // Both the start and the finish can queue an activation, and this check lets only the
        // first one open the window.
        if (activated.contains(buildEvent.buildId)) return@f
        activated.add(buildEvent.buildId)
        // The build has already finished by the time this runs. The window opens only if no run
        // content was selected since then, because runContentChanged clears
        // finishedNoContentCreated.
        if (finished.contains(buildEvent.buildId)) {
          if (finishedNoContentCreated.contains(buildEvent.buildId)) {
            doActivate()
          }
        }
        else {
          resetThreadContext { doActivate() }
        }
      }
    }, ModalityState.nonModal())
  }

  private fun doActivate() {
    ThreadingAssertions.assertEventDispatchThread()
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)
    toolWindow?.activate(null, false)
  }

  private fun hideIfNeeded(buildEvent: CidrBuildEvent) {
    if (!shouldActivate(buildEvent)) {
      return
    }

    runInEdt(ModalityState.nonModal()) {
      doHide()
    }
  }

  private fun doHide() {
    ThreadingAssertions.assertEventDispatchThread()
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)
    toolWindow?.hide()
  }

  /**
   * The defaults show the window at every start. With showAlways off and showOnlyOnWarning on, the
   * window is hidden at start and opens only if buildFinished sees a non-INFO result. With both
   * off, start does nothing.
   */
  fun buildStarted(buildEvent: CidrBuildEvent) {
    if (isShowAlways) {
      activateIfNeeded(buildEvent)
    } else if (isShowOnlyOnWarning) {
      hideIfNeeded(buildEvent)
    }
  }

  /**
   * Ids are recorded before activation is queued, so the EDT block sees the build as finished. Any
   * non-INFO result, such as a warning or error, asks for activation whatever the settings.
   */
  fun buildFinished(buildEvent: CidrBuildEvent, buildResult: CidrBuildResult) {
    synchronized(this) {
      finished.add(buildEvent.buildId)
      finishedNoContentCreated.add(buildEvent.buildId)
    }
    if (buildResult.messageType != MessageType.INFO) {
      activateIfNeeded(buildEvent)
    }
  }

  /**
   * Clearing affects every finished build, so activations still queued for them will not open the
   * window.
   */
  fun runContentChanged() {
    synchronized(this) {
      finishedNoContentCreated.clear()
    }
  }

  /**
   * Returns false when no contributor is registered, which turns both showing and hiding off.
   */
  private fun shouldActivate(buildEvent: CidrBuildEvent): Boolean {
    return Contributor.EP_NAME.extensionList.any { contributor ->
      contributor.shouldActivate(buildEvent)
    }
  }

  interface Contributor {
    fun shouldActivate(event: CidrBuildEvent): Boolean

    companion object {
      @JvmStatic
      var EP_NAME: ExtensionPointName<Contributor> = ExtensionPointName.create("clion.buildToolWindowActivator.contributor")
    }
  }

  class ActionsRegistrationListener : ToolWindowManagerListener {
    override fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {
      if (!ids.contains(TOOL_WINDOW_ID)) return
      val toolWindow = toolWindowManager.getToolWindow(TOOL_WINDOW_ID)
      (toolWindow as? ToolWindowEx)?.let{ wnd ->
        wnd.setAdditionalGearActions(DefaultActionGroup(listOf(ShowAlwaysAction(), ShowOnlyOnWarningAction())))
      } ?: CPPLog.LOG.warn("Expected `Messages` toolWindow of type ToolWindowEx. Actual: $toolWindow")
    }
  }

  class RunContentListener(private val project: Project) : RunContentWithExecutorListener {
    override fun contentSelected(descriptor: RunContentDescriptor?, executor: Executor) {
      project.service<CLionBuildToolWindowActivator>().runContentChanged()
    }
  }

  class BuildListener(private val project: Project) : CidrBuildListener {
    override fun beforeStarted(buildEvent: CidrBuildEvent) {
      project.service<CLionBuildToolWindowActivator>().buildStarted(buildEvent)
    }

    override fun afterFinished(buildEvent: CidrBuildEvent, result: CidrBuildResult) {
      project.service<CLionBuildToolWindowActivator>().buildFinished(buildEvent, result)
    }
  }

  companion object {
    private const val TOOL_WINDOW_ID = "Messages"

    private const val IS_SHOW_ALWAYS_KEY = "cmake.build.toolwindow.showAlways"
    /**
     * Defaults: show at every build start, and don't wait for warnings.
     */
    private const val IS_SHOW_ALWAYS_DEFAULT = true
    private const val IS_SHOW_ONLY_ON_WARNINGS_KEY = "cmake.build.toolwindow.showOnlyOnWarning"
    private const val IS_SHOW_ONLY_ON_WARNINGS_DEFAULT = false
  }
}
