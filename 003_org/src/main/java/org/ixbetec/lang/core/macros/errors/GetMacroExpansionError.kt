package org.ixbetec.lang.core.macros.errors

import kotlinx.serialization.Serializable

/** Why the expansion of a macro call could not be had. */
@Serializable
sealed class GetMacroExpansionError {
    /** The macro the call names was not found. */
    @Serializable
    data object Unresolved : GetMacroExpansionError()

    /** No case of the macro matched the call, or its expansion failed. */
    @Serializable
    data class ExpansionError(val message: String) : GetMacroExpansionError()
}
