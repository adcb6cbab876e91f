/*
 * Produces a single URL inlay hint for an Axum route expression. The expression is reached through
 * a smart pointer, which is re-read each time hints are requested.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.inlay.PsiElementUrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.rustrover.webLibraries.LoggedUrlPathInlayHintDelegate
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import org.ixbetec.lang.core.psi.RsExpr

internal class AxumRouteInlayHintsSemElement(
  private val pointer: SmartPsiElementPointer<RsExpr>,
) : UrlPathInlayHintsProviderSemElement {

  override fun getInlayHints(): List<UrlPathInlayHint> {
    // When the pointer yields no expression and path pair, no hints are shown.
    val (expr, urlPath) = pointer.computeUrlPathSegment() ?: return emptyList()

    // The context starts with the HTTP schemes, is marked as a declaration and is narrowed to the
    // segment. It is then extended with nest prefixes, schemes and methods.
    val context = UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES)
      .withDeclarationFlag(true)
      .subContext(urlPath)
      .collectSlowAxumRouteInfo(expr, urlPath)

    val hint = PsiElementUrlPathInlayHint(expr, context)
    return listOf(LoggedUrlPathInlayHintDelegate(hint, RsWebLibrariesCounters.InlayType.AxumRoute))
  }
}
