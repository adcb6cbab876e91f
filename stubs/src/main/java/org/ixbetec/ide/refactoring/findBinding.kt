// Stand-in for the Rust language engine.
@file:JvmName("RsRefactoringUtil")
package org.ixbetec.ide.refactoring

import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsPatBinding

/** The variable a `let` binds, when it binds one by name. */
fun findBinding(decl: RsLetDecl): RsPatBinding? = decl.pat
