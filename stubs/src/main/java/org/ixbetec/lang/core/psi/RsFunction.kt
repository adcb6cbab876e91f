// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement

class RsFunction(start: Int, end: Int, val name: String?) : RsElementImpl(start, end)
