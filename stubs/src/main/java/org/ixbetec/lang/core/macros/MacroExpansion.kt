// Stand-in for the Rust language engine: macro expansion (the plain engine expands no macros).
@file:JvmName("RsMacroExpansion")
package org.ixbetec.lang.core.macros

import com.intellij.psi.PsiElement
import org.ixbetec.lang.core.psi.AttrCache
import org.ixbetec.lang.core.psi.ext.RsElement

/** The elements of macro expansions an element of a macro call's body was expanded to; null when it is in no macro call. */
fun PsiElement.findExpansionElements(cache: AttrCache? = null): List<RsElement>? = null
