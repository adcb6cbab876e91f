/*
 * Produces the inlay hint for an axum handler function from the routes that point to it.
 * getInlayHints reads the function back through its smart pointer and builds a URL context from
 * one representative route. It passes that context and the full route list to
 * AxumHandlerInlayHint, wrapped in a logging delegate. On resolve, the context gains the paths of
 * the nest calls around the router's enclosing method call. If the router element or that call is
 * gone, the unresolved context is kept.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.rustrover.webLibraries.LoggedUrlPathInlayHintDelegate
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import com.intellij.rustrover.webLibraries.axum.AxumRoutesModel.RouteInfo
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsMethodCallExpr

internal class AxumHandlerInlayHintSemElement(
  private val pointer: SmartPsiElementPointer<RsFunction>,
  private val routeInfos: List<RouteInfo>,
) : UrlPathInlayHintsProviderSemElement {
  override fun getInlayHints(): List<UrlPathInlayHint> {
    // A deleted or invalidated function yields no hints, and so does an empty route list on the
    // next line.
    val function = pointer.element?.takeIf { it.isValid } ?: return emptyList()

    // Choosing the smallest path text makes the representative route independent of list order.
    val firstInfo = routeInfos.minByOrNull { it.selfPath.getAxumPresentation() } ?: return emptyList()
    // WebSocket handlers get WS schemes, and every other handler kind gets HTTP schemes.
    val context = UrlPathContext.supportingSchemes(
      if (firstInfo.handlerInfo is RouteHandlerDeclarationInfo.WebSocketHandler) UrlConstants.WS_SCHEMES else UrlConstants.HTTP_SCHEMES
    )
      .withDeclarationFlag(true)
      .subContext(firstInfo.selfPath)
      .withMethods(firstInfo.methods)
      .let { context ->
        if (firstInfo.handlerInfo is RouteHandlerDeclarationInfo.HttpHandler) {
          // Only HTTP handlers carry accepted content types.
          context.withContentTypes(firstInfo.handlerInfo.accepts)
        }
        else {
          context
        }
      }
      .applyOnResolve { ctx ->
        firstInfo.router.element
          ?.let { PsiTreeUtil.getContextOfType(it, RsMethodCallExpr::class.java, true) }
          ?.let { ctx.withPaths(collectNestCalls(it)).subContext(firstInfo.selfPath) }
        ?: ctx
      }

    val hint = AxumHandlerInlayHint(function, context, routeInfos)
    return listOf(
      LoggedUrlPathInlayHintDelegate(hint, RsWebLibrariesCounters.InlayType.AxumHandler)
    )
  }
}
