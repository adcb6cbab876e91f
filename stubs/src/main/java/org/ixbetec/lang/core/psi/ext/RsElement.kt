// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi.ext

import com.intellij.psi.PsiElement

/** An element of a Rust syntax tree. */
interface RsElement : PsiElement
