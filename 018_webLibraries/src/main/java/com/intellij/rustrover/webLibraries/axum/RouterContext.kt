package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlPath
import org.ixbetec.lang.core.psi.RsMethodCallExpr

/**
 * What encloses a router: another anchor to look above (a merge, or a router used elsewhere), or a
 * nest call that puts its path in front of the router's routes.
 */
internal sealed interface RouterContext {
  data class AnotherAnchor(val anchor: RouterContextAnchor) : RouterContext

  data class Nest(val nestCall: RsMethodCallExpr, val nestPath: UrlPath) : RouterContext
}
