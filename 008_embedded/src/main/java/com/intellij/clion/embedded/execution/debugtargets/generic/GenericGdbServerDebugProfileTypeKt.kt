/*
 * Builds the GDB client settings form with the Kotlin UI DSL and binds each row to a field of the
 * given GdbState. The rows cover toolchain, executable, arguments, working directory and
 * environment. The caller's DebugTargetGdbPanel adds its connection rows next, and a live watches
 * checkbox ends the form. As with other DSL bindings, values move between the state and the
 * components only when the returned DialogPanel is reset or applied. The toolchain combo box is
 * registered with the given disposable, so it is released along with the caller's scope.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetGdbPanel
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.jetbrains.cidr.cpp.execution.debugger.backend.gdbExecutableRow

internal fun createGdbDebuggerPanel(
    project: Project,
    disposable: Disposable,
    state: GdbState,
    debugTargetPanel: DebugTargetGdbPanel<*>,
): DialogPanel =
    panel {
        row(EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.toolchain")) {
            // On reset, the stored toolchain name is pushed into the box with reset(v). On apply,
            // the box's toolchainName is written back to state.toolchain.
            cell(DebugProfileToolchainsComboBox().also { Disposer.register(disposable, it) })
                .bind(
                    componentGet = { it.toolchainName },
                    componentSet = { cb, v -> cb.reset(v) },
                    prop = state::toolchain.toMutableProperty()
                )
                .align(AlignX.FILL)
        }
        gdbExecutableRow(state::executable)
        row(EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.arguments")) {
            expandableTextField()
                .align(AlignY.TOP)
                .align(AlignX.FILL)
                .bindText({ state.arguments ?: "" }, { state.arguments = it.trim() })
                .applyToComponent {
                    emptyText.text = EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.arguments.placeholder")
                }
        }
        row(EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.working.directory")) {
            expandableTextField()
                .align(AlignY.TOP)
                .align(AlignX.FILL)
                .bindText({ state.workingDir ?: "" }, { state.workingDir = it.trim() })
        }
        row(EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.environment.variables")) {
            // Combines two separate state fields, the variable map and the pass-parent-environment
            // flag, into one EnvironmentVariablesData value, because the text field edits both
            // together.
            val envProperty = MutableProperty(
                getter = {
                    EnvironmentVariablesData.create(state.env, state.passSystemEnv)
                },
                setter = {
                    state.env = it.envs
                    state.passSystemEnv = it.isPassParentEnvs
                }
            )
            cell(EnvironmentVariablesTextFieldWithBrowseButton(project))
                .align(AlignY.TOP)
                .align(AlignX.FILL)
                .bind({ it.data }, { c, v -> c.data = v }, envProperty)
        }
        // Passes this builder in, so the target-specific connection rows appear at this position
        // in the form.
        debugTargetPanel.connectionSettings(this)
        row {
            checkBox(EmbeddedBundle.message("debugProfile.genericGdbServer.gdb.enable.live.watches"))
                .bindSelected(state::isLiveWatchesEnabled)
        }
    }
