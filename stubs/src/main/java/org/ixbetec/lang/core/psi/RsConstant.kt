// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement

interface RsConstant : org.ixbetec.lang.core.psi.ext.RsItemElement, org.ixbetec.lang.core.psi.ext.RsNamedElement {
    override val name: String?

    /** The initializer. */
    val expr: RsExpr?
}
