// Stand-in for the Rust language engine.
@file:JvmName("RsStubsCommon")
package org.ixbetec.lang.core.stubs.common

import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.containingCrate as crateOfElement

val RsElement.containingCrate: Crate get() = crateOfElement
