/*
 * Defines the generic GDB server debug profile type: its id, display name, default profile name,
 * icons and three settings panels. Every panel factory reads a view of the given
 * GenericServerState returned by asDebugTargetParameters. The debugger panel also edits the nested
 * gdb state directly. Default and empty states are both fresh GenericServerState instances, so the
 * two factories give identical starting values.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProfileType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import org.jetbrains.annotations.ApiStatus
import javax.swing.Icon

@ApiStatus.Internal
class GenericGdbServerDebugProfileType : DebugTargetProfileType<GenericServerState> {
    override val id: String get() = ID

    override val name: String get() = EmbeddedBundle.message("debugProfile.genericGdbServer.name")

    override val defaultDebugProfileName: String get() = "GDB Server"

    override val tileIcon: Icon get() = ClionEmbeddedCoreIcons.Embedded_24x24

    override val listIcon: Icon get() = ClionEmbeddedCoreIcons.Embedded_16x16

    /**
     * A new state object is returned per call, so profiles never share mutable settings.
     */
    override fun createDefaultState() = GenericServerState()

    override fun createEmptyState() = GenericServerState()

    override fun createServerPanel(
        project: Project,
        disposable: Disposable,
        tabsData: Any?,
        state: GenericServerState,
        showDiagnostics: () -> Unit,
    ): DialogPanel =
        createGdbServerTab(project, disposable, state.asDebugTargetParameters(), showDiagnostics)

    override fun createDevicePanel(
        project: Project,
        disposable: Disposable,
        tabsData: Any?,
        state: GenericServerState,
        showDiagnostics: () -> Unit,
    ): DialogPanel =
        createTargetTab(state.asDebugTargetParameters(), showDiagnostics)

    override fun createDebuggerPanel(
        project: Project,
        disposable: Disposable,
        tabsData: Any?,
        state: GenericServerState,
        showDiagnostics: () -> Unit,
    ): DialogPanel {
        // This panel contributes the connection rows that createGdbDebuggerPanel inserts after the
        // environment variables row.
        val debugTargetPanel = GenericDebugTargetGdbPanel(
            project,
            state.asDebugTargetParameters(),
            showDiagnostics
        )
        return createGdbDebuggerPanel(project, disposable, state.gdb, debugTargetPanel)
    }

    companion object {
        /**
         * The id property returns this constant, so every instance of the type reports the same
         * identifier.
         */
        const val ID = "generic-gdbserver"
    }
}
