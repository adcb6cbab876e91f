/*
 * Builds the device selection popup factory once the device tree loads, wiring its selection
 * callback to copy the chosen device key into the editor's text field and then call the
 * diagnostics callback.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.ui.DevicesSelectionPopupFactory
import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class JLinkDebugTargetEditorDevicePopupFactoryBuilder(
        private val project: Project,
        private val devicesList: Deferred<DevicesTreeNode>,
        private val deviceTextField: AtomicReference<Cell<TextFieldWithHistory>?>,
        private val diagnosticsCallBack: () -> Any
) : suspend (CoroutineScope) -> DevicesSelectionPopupFactory {
    override suspend fun invoke(scope: CoroutineScope): DevicesSelectionPopupFactory {
        val devicesNode = devicesList.await()
        // The lambda runs on each selection; a null device skips the text update but diagnostics
        // are still triggered.
        return DevicesSelectionPopupFactory(project, devicesNode) { device ->
            device?.apply {
                // The text field cell is assigned later by the panel builder, like a lateinit property
                val cell = deviceTextField.get()
                           ?: throw UninitializedPropertyAccessException("lateinit property deviceTextField has not been initialized")
                // Overwrites any text already in the field with the selected device's mcuKey,
                // before diagnostics run.
                cell.component.text = mcuKey
            }
            diagnosticsCallBack()
        }
    }
}
