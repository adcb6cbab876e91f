/*
 * Validates the device text field in two stages: a blank entry is an error that still leaves OK
 * enabled, and otherwise the entry is checked against the asynchronously loaded device keys, with
 * a warning when it is unknown.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.layout.ValidationInfoBuilder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Deferred

internal class JLinkDebugTargetEditorDeviceValidator(
        private val deviceKeys: AtomicReference<Deferred<Set<String>>?>
) : suspend (ValidationInfoBuilder, TextFieldWithHistory) -> ValidationInfo? {
    override suspend fun invoke(builder: ValidationInfoBuilder, textField: TextFieldWithHistory): ValidationInfo? =
        when {
            textField.text.isBlank() -> builder.error(EmbeddedBundle.message("dialog.message.device.not.selected")).withOKEnabled()
            else                     -> {
                // The device keys are assigned later by the panel builder, like a lateinit property
                val keys = deviceKeys.get()
                           ?: throw UninitializedPropertyAccessException("lateinit property deviceKeys has not been initialized")
                // Suspends until the key set is ready; the match is exact and case-sensitive, so
                // typing "stm32" where the key is "STM32" gives the not-found warning.
                if (textField.text !in keys.await()) {
                    builder.warning(EmbeddedBundle.message("dialog.message.device.not.found"))
                }
                else {
                    null
                }
            }
        }
}
