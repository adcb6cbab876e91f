/*
 * Supplies URL-path references for reqwest string literals. The injector extracts URL parts with
 * the shared parser and gives references a root context holding the HTTP method and, on resolve,
 * the body content types. Results are then narrowed so they stay clear of format placeholders.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.psi.RsLitExpr

internal class ReqwestUrlReferenceProvider : PsiReferenceProvider() {
  /**
   * Declared as a getter, so each access builds a new injector.
   */
  private val injector: UrlPathReferenceInjector<RsLitExpr>
    get() = UrlPathReferenceInjector.forPartialStringFrom<RsLitExpr>(REQWEST_URL_PARSER) { litExpr ->
      reqwestUrlPks(litExpr)
    }.withDefaultRootContextProviderFactory { litExpr ->
      val urlArgument = reqwestUrlArgument(litExpr)
      UrlPathContext.emptyRoot()
        .withMethod(urlArgument?.let { reqwestHttpMethod(it) })
        .applyOnResolve { ctx ->
          ctx.withContentTypes(urlArgument?.let { reqwestContentTypes(it) } ?: emptySet())
        }
    }

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val literal = element as? RsLitExpr ?: return PsiReference.EMPTY_ARRAY
    val references = injector.buildAbsoluteOrRelativeReferences(literal, literal)
    val placeholders = reqwestFormatPlaceholderRanges(literal)
    if (placeholders.isEmpty()) return references
    // References lying wholly inside placeholders are dropped; others shrink to their longest
    // placeholder-free stretch.
    return references.mapNotNull { it.trimmedOutsidePlaceholders(placeholders) }.toTypedArray()
  }
}
