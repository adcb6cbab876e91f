/*
 * Gives route() path literals an empty root marked as a declaration, extended with nest prefixes,
 * schemes and methods.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.references.UrlPathContext
import org.ixbetec.lang.core.psi.RsLitExpr

internal class AxumRoutePathReferenceProvider : AxumPathReferenceProvider() {
  override fun provideRootContext(litExpr: RsLitExpr): UrlPathContext =
    UrlPathContext.emptyRoot()
      .withDeclarationFlag(true) // Mark URLs used as definitions
      .collectSlowAxumRouteInfo(litExpr, subPath = null)
}
