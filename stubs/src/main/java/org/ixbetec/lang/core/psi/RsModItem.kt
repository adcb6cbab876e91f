// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement

interface RsModItem : RsElement, org.ixbetec.lang.core.psi.ext.RsNamedElement
