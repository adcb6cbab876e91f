// Stand-in for the Rust language engine's syntax tree helpers.
@file:JvmName("PsiElementExt")
package org.ixbetec.lang.core.psi.ext

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int get() = textRange.startOffset

val PsiElement.endOffset: Int get() = textRange.endOffset
