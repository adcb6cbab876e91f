/*
 * Produces the URL-path inlay hint for a reqwest URL argument held through a smart pointer.
 * getInlayHints returns an empty list when the expression is gone or invalid, or when
 * reqwestUrlArgumentPks yields null. Otherwise it returns a single hint, wrapped in a delegate
 * that logs it under the Reqwest inlay type.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.inlay.PsiElementUrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.applyFromParsed
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.rustrover.webLibraries.LoggedUrlPathInlayHintDelegate
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import org.ixbetec.lang.core.psi.RsExpr

internal class ReqwestUrlInlayHintsSemElement(
  private val pointer: SmartPsiElementPointer<RsExpr>,
) : UrlPathInlayHintsProviderSemElement {

  override fun getInlayHints(): List<UrlPathInlayHint> {
    val urlArgument = pointer.element?.takeIf { it.isValid } ?: return emptyList()
    val pks = reqwestUrlArgumentPks(urlArgument) ?: return emptyList()

    // The HTTP method is set up front, while content types, which need a walk of the builder
    // chain, are added only when the context is resolved.
    val initialContext = UrlPathContext.emptyRoot()
      .withMethod(reqwestHttpMethod(urlArgument))
      .applyOnResolve { it.withContentTypes(reqwestContentTypes(urlArgument)) }
      .applyFromParsed(REQWEST_URL_PARSER.parseFullUrl(pks))

    return listOf(
      LoggedUrlPathInlayHintDelegate(
        PsiElementUrlPathInlayHint(urlArgument, initialContext),
        RsWebLibrariesCounters.InlayType.Reqwest
      )
    )
  }
}
