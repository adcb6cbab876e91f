/*
 * Describes the SEGGER J-Link debug target type: its id, display names, icons, state factories and
 * the three configuration panels (server, device, debugger). `createTabsData` produces one
 * `PortFieldValidator` that callers pass back as `tabsData`. The device and debugger panels cast
 * it and share it, so their port fields are checked by the same validator. The server panel gets
 * its own coroutine scope tied to the caller's disposable, and every panel edits the parameters
 * view of the given `JLinkState`.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProfileType
import com.intellij.clion.embedded.execution.debugtargets.generic.createGdbDebuggerPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.cancelOnDispose
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import kotlinx.coroutines.job
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import javax.swing.Icon

@ApiStatus.Internal
class JLinkDebugProfileType : DebugTargetProfileType<JLinkState> {
  /**
   * Returns the `ID` constant of the companion object, so the id stays stable regardless of the
   * localized name.
   */
  override val id: String get() = ID

  override val name: @Nls String get() = EmbeddedBundle.message("debugProfile.jlink.name")

  /**
   * A fixed string, unlike `name`, which comes from the message bundle.
   */
  override val defaultDebugProfileName: @Nls String get() = "SEGGER J-Link"

  override val tileIcon: Icon get() = ClionEmbeddedCoreIcons.Segger_24x24

  override val listIcon: Icon get() = ClionEmbeddedCoreIcons.Segger_16x16

  /**
   * The default and empty states are built the same way here, with a fresh `JLinkState` each time.
   */
  override fun createDefaultState(): JLinkState = JLinkState()

  override fun createEmptyState(): JLinkState = JLinkState()

  override fun getServerTabName(): @Nls String = EmbeddedBundle.message("debugProfile.jlink.server.tabName")

  /**
   * The returned validator is handed back as `tabsData` to the panel factories below; the device
   * and debugger panels cast it, so `tabsData` must be this object or a `ClassCastException`
   * follows.
   */
  override fun createTabsData(): PortFieldValidator = PortFieldValidator()

  override fun createServerPanel(
    project: Project,
    disposable: Disposable,
    tabsData: Any?,
    state: JLinkState,
    showDiagnostics: () -> Unit,
  ): DialogPanel {
    // The child scope inherits the current modality, so coroutines started from the panel can
    // resume on the EDT while a modal dialog is open.
    val dialogCoroutineScope = project.service<DebugTargetService>().coroutineScope
      .childScope("JLinkDebugTargetEditor", context = ModalityState.current().asContextElement())
    // Disposing the caller's disposable cancels the scope's job, which stops the background
    // validation and device-list loading started by `createJLinkPanel`.
    dialogCoroutineScope.coroutineContext.job.cancelOnDispose(disposable)
    return createJLinkPanel(project, dialogCoroutineScope, state.asDebugTargetParameters(), showDiagnostics)
  }

  override fun createDevicePanel(
    project: Project,
    disposable: Disposable,
    tabsData: Any?,
    state: JLinkState,
    showDiagnostics: () -> Unit,
  ): DialogPanel = createTargetPanel(tabsData as PortFieldValidator, state.asDebugTargetParameters())

  override fun createDebuggerPanel(
    project: Project,
    disposable: Disposable,
    tabsData: Any?,
    state: JLinkState,
    showDiagnostics: () -> Unit,
  ): DialogPanel {
    // The GDB panel gets the same validator instance as the device panel through `tabsData`.
    val debugTargetPanel = JLinkDebugTargetGdbPanel(
      project,
      state.asDebugTargetParameters(),
      tabsData as PortFieldValidator,
      showDiagnostics
    )
    // The generic GDB debugger panel wraps the J-Link panel and is given the disposable and the
    // state's GDB settings.
    return createGdbDebuggerPanel(project, disposable, state.gdb, debugTargetPanel)
  }

  companion object {
    const val ID = "jlink"
  }
}
