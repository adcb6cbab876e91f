// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi.ext

import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMacroBody

/** A macro definition: `macro_rules!` or `macro`. */
interface RsMacroDefinitionBase : RsElement {
    val name: String?
}

fun RsMacroDefinitionBase.getMacroBodyStubbed(): RsMacroBody? = (this as? RsMacro)?.macroBody
