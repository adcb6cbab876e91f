// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement

interface RsStructItem : org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
