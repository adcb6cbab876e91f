/*
 * Describes the GDB debug profile type: its identity and icons, how blank state objects are
 * created, how a profile becomes a debugger driver configuration, a settings form bound to the
 * state, and validation warnings. Building a driver configuration needs a CPPEnvironment and
 * throws ExecutionException for any other environment. The attach path reuses that builder with
 * terminal emulation off and turns the failure into null. The settings form reads and writes the
 * mutable GdbDebugProfileState fields through bindings and trims text on apply, while getWarning
 * rejects non-CPP environments before delegating to gdbProfileWarning.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.cidr.debugger.profiles.advancedGroup
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import icons.ClionExecutionIcons
import org.jetbrains.annotations.ApiStatus
import javax.swing.Icon

@ApiStatus.Internal
class CLionGdbDebugProfileType : CidrDebugProfileType<GdbDebugProfileState> {
    /**
     * Backed by the companion constant, so other code can refer to the same id without an
     * instance.
     */
    override val id: String get() = ID

    override val name: String get() = CLionExecutionBundle.message("debugProfile.gdb.name")

    override val defaultDebugProfileName: String get() = "GDB"

    override val tileIcon: Icon get() = ClionExecutionIcons.MinGW_24x24

    override val listIcon: Icon get() = ClionExecutionIcons.MinGW_16x16

    override fun createDefaultState(): GdbDebugProfileState = GdbDebugProfileState()

    /**
     * Both this and createDefaultState call the no-argument GdbDebugProfileState constructor, so a
     * default and an empty state start out alike.
     */
    override fun createEmptyState() = GdbDebugProfileState()

    override fun createDriverConfiguration(
        project: Project,
        profile: CidrDebugProfile<GdbDebugProfileState>,
        isElevated: Boolean,
        isEmulateTerminal: Boolean,
        environment: CidrToolEnvironment
    ): DebuggerDriverConfiguration {
        // CLionGdbProfileDriverConfiguration takes a CPPEnvironment, so other toolchain
        // environments are rejected here with a localized ExecutionException instead of reaching
        // the constructor.
        if (environment !is CPPEnvironment) {
            throw ExecutionException(CLionExecutionBundle.message("debugProfile.gdb.error.unsupported.execution.environment"))
        }
        // The profile's current state object is passed on together with the elevation and terminal
        // flags.
        return CLionGdbProfileDriverConfiguration(project, environment, isElevated, isEmulateTerminal, profile.state)
    }

    override fun createDriverConfigurationForAttach(
        project: Project,
        profile: CidrDebugProfile<GdbDebugProfileState>,
        isElevated: Boolean,
        environment: CidrToolEnvironment
    ): DebuggerDriverConfiguration? {
        // Attaching never emulates a terminal, and an unsupported environment yields null instead
        // of propagating the exception.
        return try {
            createDriverConfiguration(project, profile, isElevated, false, environment)
        } catch (e: ExecutionException) {
            null
        }
    }

    override fun buildSettingsUi(
        project: Project,
        state: GdbDebugProfileState,
        panel: Panel,
        disposable: Disposable,
        integratedPanels: MutableList<DialogPanel>
    ) {
        // The executable row sits outside the advanced group and uses the shared row helper bound
        // to state.executable.
        panel.gdbExecutableRow(state::executable)

        panel.advancedGroup {
            row(CLionExecutionBundle.message("debugProfile.gdb.environment.variables")) {
                // Reading builds EnvironmentVariablesData from state.env and state.passSystemEnv;
                // applying splits the edited value back into those two fields.
                cell(
                    EnvironmentVariablesTextFieldWithBrowseButton(project)
                ).align(AlignY.TOP).align(AlignX.FILL).bind(
                    EnvironmentVariablesTextFieldWithBrowseButton::getData,
                    { field, value -> field.data = value },
                    MutableProperty(
                        { EnvironmentVariablesData.create(state.env, state.passSystemEnv) },
                        { value ->
                            state.env = value.envs
                            state.passSystemEnv = value.isPassParentEnvs
                        }
                    )
                )
            }
            row(CLionExecutionBundle.message("debugProfile.gdb.arguments")) {
                // A null arguments value shows as empty text, and applied text is trimmed, so
                // input of only spaces is stored as an empty string, not null.
                expandableTextField()
                    .align(AlignY.TOP).align(AlignX.FILL)
                    .bindText({ state.arguments ?: "" }, { state.arguments = it.trim() })
                    .applyToComponent {
                        emptyText.text = CLionExecutionBundle.message("debugProfile.gdb.arguments.placeholder")
                    }
            }
            row(CLionExecutionBundle.message("debugProfile.gdb.working.directory")) {
                // The chooser accepts a single directory; the binding follows the same rule as
                // arguments, null shown as empty and trimmed text written back.
                textFieldWithBrowseButton(
                    FileChooserDescriptorFactory.singleDir().withTitle(
                        CLionExecutionBundle.message("debugProfile.gdb.working.directory.chooser.title")
                    )
                ).align(AlignY.TOP).align(AlignX.FILL)
                    .bindText({ state.workingDir ?: "" }, { state.workingDir = it.trim() })
            }
        }.resizableRow()
    }

    override fun getWarning(
        project: Project,
        profile: CidrDebugProfile<GdbDebugProfileState>,
        environment: CidrToolEnvironment?
    ): Warning? {
        // A null environment passes this check and is still validated by gdbProfileWarning.
        if (environment != null && environment !is CPPEnvironment) {
            val message = CLionExecutionBundle.message("debugProfile.gdb.error.unsupported.execution.environment")
            return Warning.Incompatible(message)
        }
        val gdbState = profile.state
        // The environment is a CPPEnvironment or null here: any non-null environment that is not a
        // CPPEnvironment has already returned above.
        return gdbProfileWarning(gdbState, environment)
    }

    companion object {
        /**
         * Profile type id returned by the id property.
         */
        const val ID = "gdb"
    }
}
