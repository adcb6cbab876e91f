package org.ixbetec.lang.core.macros

import kotlinx.serialization.Serializable

/** The syntactic position a macro call is expanded in, which decides how its expansion is parsed. */
@Serializable
enum class MacroExpansionContext {
    EXPR, PAT, TYPE, STMT, META_ITEM_VALUE, ITEM
}
