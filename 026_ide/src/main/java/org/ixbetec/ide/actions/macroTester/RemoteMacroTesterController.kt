package org.ixbetec.ide.actions.macroTester

import org.ixbetec.lang.core.macros.MacroExpansionContext

/**
 * The frontend's handle on one macro tester controller of the backend: every call names the controller by its id.
 */
class RemoteMacroTesterController(
    private val api: MacroTesterControllerRemoteApi,
    val id: MacroTesterControllerId,
) {
    suspend fun updateMacroDefinition(text: String) = api.updateMacroDefinition(id, text)

    suspend fun computeMacroExpansion(
        input: String,
        context: MacroExpansionContext,
        caseIndex: Int?,
    ): ExpansionComputationResult? = api.computeMacroExpansion(id, input, context, caseIndex)

    suspend fun dispose() = api.dispose(id)
}
