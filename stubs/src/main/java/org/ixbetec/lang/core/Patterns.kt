// Stand-in for the Rust language engine: element patterns of Rust syntax.
@file:JvmName("RsPatterns")
package org.ixbetec.lang.core

import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import org.ixbetec.lang.core.psi.RsLitExpr

inline fun <reified T : PsiElement> psiElement(): PsiElementPattern.Capture<T> = PlatformPatterns.psiElement(T::class.java)

object RsPsiPattern {
  @JvmField val literal: PsiElementPattern.Capture<RsLitExpr> = psiElement<RsLitExpr>()
}
