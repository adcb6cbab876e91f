package org.ixbetec.ide.actions.macroExpansion

import kotlinx.serialization.Serializable
import org.ixbetec.lang.core.macros.errors.GetMacroExpansionError

/** What the expansion view of an editor shows: an expansion or the reason there is none. */
@Serializable
sealed class MacroExpansionForViewResult {
    @Serializable
    data class Expansion(val details: MacroExpansionViewDetails) : MacroExpansionForViewResult()

    @Serializable
    data class Error(val error: GetMacroExpansionError) : MacroExpansionForViewResult()
}
