/*
 * Turns a Rust string literal into URL path references. The shared injector parses the literal's
 * text with AXUM_URL_PARSER, and each subclass supplies the root context that the parsed path
 * hangs under.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.kind

internal abstract class AxumPathReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // Elements that are not literal expressions get no references.
    val litExpr = element as? RsLitExpr ?: return PsiReference.EMPTY_ARRAY
    return injector.buildReferences(litExpr).forPsiElement(litExpr)
  }

  /**
   * Provide root context
   */
  abstract fun provideRootContext(litExpr: RsLitExpr): UrlPathContext

  /**
   * The getter builds a new injector on every access. The lambda yields null for a non-string
   * literal, or when the value range or value is missing.
   */
  private val injector: UrlPathReferenceInjector<RsLitExpr>
    get() = UrlPathReferenceInjector.forPartialStringFrom<RsLitExpr>(AXUM_URL_PARSER) { litExpr ->
      val literalKind = litExpr.kind as? RsLiteralKind.String ?: return@forPartialStringFrom null
      val range = literalKind.offsets.value ?: return@forPartialStringFrom null
      val content = literalKind.value ?: return@forPartialStringFrom null
      // The whole literal content becomes one known entry, tied to the literal's value range.
      PartiallyKnownString(listOf(StringEntry.Known(content, litExpr, range)))
    }.withDefaultRootContextProviderFactory(this::provideRootContext)
}
