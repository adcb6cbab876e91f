/*
 * Customizes the generic GDB debug target panel so its connection section shows persistent session
 * settings, followed by a validated GDB server port field.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetGdbPanel
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntText
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator.Companion.portValidation

open class JLinkDebugTargetGdbPanel(
        project: Project,
        debugTargetParameters: JLinkDebugTargetParameters,
        val portValidator: PortFieldValidator,
        diagnosticsCallBack: () -> Any
) : DebugTargetGdbPanel<JLinkDebugTargetParameters>(project, debugTargetParameters, diagnosticsCallBack) {
    override fun connectionSettings(panel: Panel) {
        // Persistent session rows are added first, so they appear above the port row.
        persistentSessionSettings(panel)

        panel.row {
            // The getter and setter lambdas read and write gdbServerPort directly on the
            // parameters object, so the field shows the current port and applies edits back;
            // portValidation attaches the supplied validator.
            intTextField().bindIntText({ debugTargetParameters.gdbServerPort }, { debugTargetParameters.gdbServerPort = it }).label(EmbeddedBundle.message("label.gdbserver.port")).portValidation(portValidator)
        }.layout(RowLayout.LABEL_ALIGNED)
    }
}
