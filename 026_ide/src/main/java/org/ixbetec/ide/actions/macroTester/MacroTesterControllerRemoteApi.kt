package org.ixbetec.ide.actions.macroTester

import org.ixbetec.lang.core.macros.MacroExpansionContext

/** What the backend's macro tester controllers answer; each call names its controller. */
interface MacroTesterControllerRemoteApi {
    /** Replaces the macro definition the controller expands with. */
    suspend fun updateMacroDefinition(id: MacroTesterControllerId, macroDefinitionText: String)

    /** Expands the input with the case at caseIndex, or with the first case that matches when it is null. */
    suspend fun computeMacroExpansion(
        id: MacroTesterControllerId,
        input: String,
        context: MacroExpansionContext,
        caseIndex: Int?,
    ): ExpansionComputationResult?

    suspend fun dispose(id: MacroTesterControllerId)

    companion object {
        fun getInstance(): MacroTesterControllerRemoteApi = MacroTesterBackendStandIn
    }
}
