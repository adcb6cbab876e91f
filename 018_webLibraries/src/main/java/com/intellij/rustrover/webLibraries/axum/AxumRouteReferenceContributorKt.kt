/*
 * Defines PSI patterns that match the first string argument of Axum Router route and nest calls.
 * It also computes the URL context for such a path: parent prefixes, HTTP methods, schemes and
 * content types drawn from the handlers. collectSlowAxumRouteInfo defers all of its work into
 * applyOnResolve. It first gathers prefixes from the enclosing call, then classifies each resolved
 * handler as HTTP or WebSocket. extractRouteCallMethods reads the second argument of the same call
 * to find those handlers.
 */
@file:JvmName("AxumRouteReferenceContributorKt")

package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.rustrover.webLibraries.firstValueArgument
import com.intellij.rustrover.webLibraries.referencingKnownItem
import com.intellij.rustrover.webLibraries.withReferenceName
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.RsPsiPattern
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.kind
import org.ixbetec.lang.core.resolve.KnownItems
import org.ixbetec.lang.core.resolve.knownItems

/**
 * ```
 * let app = Router::new()
 *      .route("/foo", get(foo));
 * ```
 */
val AXUM_ROUTE_PATH_PATTERN: PsiElementPattern.Capture<RsLitExpr> =
  getStringLiteralExpr().firstValueArgument()
    .withSuperParent(2, PlatformPatterns.psiElement(RsMethodCall::class.java).withReferenceName(StandardPatterns.string().oneOf("route")).referencingKnownItem(KnownItems::axumRouterRoute))

/**
 * ```
 * let app = Router::new()
 *      .nest("/sub1", sub_router_1);
 * ```
 */
val AXUM_NEST_PATH_PATTERN: PsiElementPattern.Capture<RsLitExpr> =
  getStringLiteralExpr().firstValueArgument()
    .withSuperParent(2, PlatformPatterns.psiElement(RsMethodCall::class.java).withReferenceName(StandardPatterns.string().oneOf("nest")).referencingKnownItem(KnownItems::axumRouterNest))

/**
 * If you write
 * ```
 * Router::new()
 *     .nest("/nested_foo", sub_app)
 * ```
 *
 * this will go upwards to find parent's path (e.g. `/foo` in `Router::new().nest("/foo", nested_app)`) and prepend to the [subPath].
 *
 * NOTE: might perform Rust resolve
 */
fun UrlPathContext.collectSlowAxumRouteInfo(routePathExpr: RsExpr, subPath: UrlPath?): UrlPathContext = this
  .applyOnResolve {
    // The search is strict, so routePathExpr itself is skipped. The nearest enclosing method call
    // expression is found by walking contexts.
    val enclosingMethodCall = PsiTreeUtil.getContextOfType(routePathExpr, RsMethodCallExpr::class.java, true)
    val withParent =
      if (enclosingMethodCall != null) {
        // The collected prefixes become the context's paths, and a non-null subPath is appended
        // below them.
        val parentPath = collectNestCalls(enclosingMethodCall)
        if (subPath != null) withPaths(parentPath).subContext(subPath) else withPaths(parentPath)
      }
      else this

    val methodsAndHandlerRefs = extractRouteCallMethods(routePathExpr)
    // With no handler references, only the path prefixes apply and the schemes and methods stay
    // unchanged.
    if (methodsAndHandlerRefs.isEmpty()) return@applyOnResolve withParent

    // Separate flags let one route mix HTTP and WebSocket handlers.
    var isHttp = false
    var isWs = false
    val accepts = mutableSetOf<String>()
    val methods = mutableSetOf<String>()

    val knownItems = routePathExpr.knownItems
    // Each grouped handler declaration carries its function type and the request methods it
    // serves.
    resolveRefAndGroupByHandler(methodsAndHandlerRefs).forEach { handlerDecl ->
      val (_, fnType, reqMethods) = handlerDecl
      // Only HttpHandler and WebSocketHandler results change the context; any other result is
      // ignored.
      when (val info = extractInfoFromHandlerDecl(fnType, knownItems, checkQuery = false)) {
        is RouteHandlerDeclarationInfo.HttpHandler -> {
          isHttp = true
          // Methods and accepted content types accumulate across handlers. For example, one
          // handler serving GET and another serving POST leave methods as {GET, POST}.
          methods.addAll(reqMethods)
          accepts.addAll(info.accepts)
        }
        is RouteHandlerDeclarationInfo.WebSocketHandler -> {
          isWs = true
          // WebSocket handlers add the method name WEBSOCKET, so in the mixed case it sits beside
          // the HTTP methods.
          methods += "WEBSOCKET"
        }
        else -> { /* noop */ }
      }
    }

    when {
      // In the mixed case, the schemes are the union of the HTTP and WS schemes.
      isHttp && isWs -> withParent
        .withSchemes((UrlConstants.HTTP_SCHEMES + UrlConstants.WS_SCHEMES).toSet())
        .withMethods(methods)
        .withContentTypes(accepts)

      isHttp -> withParent
        .withMethods(methods)
        .withSchemes(UrlConstants.HTTP_SCHEMES.toSet())
        .withContentTypes(accepts)

      // In the WebSocket-only case, WEBSOCKET is the only entry that could be in methods, so a
      // fixed list gives the same result.
      isWs -> withParent
        .withSchemes(UrlConstants.WS_SCHEMES.toSet())
        .withMethods(listOf("WEBSOCKET"))

      else -> withParent
    }
  }

/**
 * The literal's parent must be a value argument list. Otherwise, or when no second argument
 * exists, as in route("/foo"), the result is empty.
 */
fun extractRouteCallMethods(litExpr: RsExpr): List<Pair<String, RsExpr>> {
  val secondArg = (litExpr.parent as? RsValueArgumentList
                     ?: return emptyList()).exprList.getOrNull(1)
                    ?: return emptyList()
  return extractRouteMethodsAndHandlerRefs(secondArg)
}

private fun getStringLiteralExpr(): PsiElementPattern.Capture<RsLitExpr> =
  RsPsiPattern.literal.with(object : PatternCondition<RsLitExpr>("axumUrlPathLiteral") {
    override fun accepts(litExpr: RsLitExpr, context: ProcessingContext?): Boolean =
      litExpr.kind is RsLiteralKind.String
  })
