package org.ixbetec.ide.actions.macroTester

import kotlinx.serialization.Serializable
import org.ixbetec.lang.core.macros.MacroExpansionContext

/**
 * Trigger event for macro expansion testing.
 */
@Serializable
data class MacroTesterTriggerEvent(
    val macroDefinitionText: String,
    val macroTesterControllerId: MacroTesterControllerId,
    val selectedMacroCaseOffset: Int?,
    val context: MacroExpansionContext?,
    val input: String?
)
