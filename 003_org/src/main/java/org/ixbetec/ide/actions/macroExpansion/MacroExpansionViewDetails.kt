package org.ixbetec.ide.actions.macroExpansion

import kotlinx.serialization.Serializable

/** An expansion to show: the macro's name and the expanded text. */
@Serializable
data class MacroExpansionViewDetails(val macroName: String?, val expansionText: String)
