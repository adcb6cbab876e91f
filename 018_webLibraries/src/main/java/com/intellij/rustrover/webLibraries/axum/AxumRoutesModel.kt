/*
 * Builds and caches, per crate, the list of axum routes found in that crate, and an index from
 * handler function qualified names to their routes. forCrate runs the collection only when the
 * project's crate graph contains axum, and stores the result in a cached value on the crate. That
 * value is dropped when Rust PSI or the Rust structure changes. Each RouteInfo holds smart
 * pointers to its handler and its route call, and turns them into URL targets only when first
 * asked.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil.isAxumInCrateGraph
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.chopLeadingEmptyBlock
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.rustStructureModificationTracker
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.qualifiedName

class AxumRoutesModel(
  val routes: List<RouteInfo>,
  private val functionToRouter: Map<String, List<RouteInfo>>
) {
  /**
   * The lookup is by qualified name, so a function with no routes, or none recorded under that
   * name, gets an empty list rather than null.
   */
  fun routerForFunction(function: RsFunction): List<RouteInfo> = functionToRouter[function.qualifiedName] ?: emptyList()

  class RouteInfo(
    val selfPath: UrlPath,
    val methods: Set<String>,
    val handler: SmartPsiElementPointer<RsElement>,
    val router: SmartPsiElementPointer<RsMethodCall>,
    val handlerInfo: RouteHandlerDeclarationInfo?
  ) {
    // Computed once per RouteInfo. It is null when the route call's pointer no longer resolves or
    // has no enclosing method-call expression. Otherwise it gives one target per element returned
    // by collectNestCalls, each with selfPath appended to it.
    val urlTargetInfos: List<RsAxumUrlTargetInfo>? by lazy {
      val callExpr =
        router.element?.let { PsiTreeUtil.getParentOfType(it, RsMethodCallExpr::class.java, true) } ?: return@lazy null
      val parents = collectNestCalls(callExpr)
      parents.map { parent ->
        when (handlerInfo) {
          is RouteHandlerDeclarationInfo.HttpHandler -> RsAxumUrlTargetInfo(
            parent.appendPath(selfPath).chopLeadingEmptyBlock(),
            methods, handler.element, handlerInfo.accepts,
            handlerInfo.queryParameters, UrlConstants.HTTP_SCHEMES)
          is RouteHandlerDeclarationInfo.WebSocketHandler -> RsAxumUrlTargetInfo(
            parent.appendPath(selfPath).chopLeadingEmptyBlock(),
            setOf("WEBSOCKET"), handler.element, setOf(),
            handlerInfo.queryParameters, UrlConstants.WS_SCHEMES)
          // Without handler details the target keeps the declared methods but has no accepted
          // types, no query parameters and no schemes.
          null -> RsAxumUrlTargetInfo(parent.appendPath(selfPath).chopLeadingEmptyBlock(), methods, handler.element, setOf(), listOf(), listOf())
        }
      }
    }
  }

  companion object {
    fun forCrate(crate: Crate): AxumRoutesModel? {
      if (crate.project.isAxumInCrateGraph) {
        // A null from collectAllRoutesForCrate is cached as well, so a crate without routes is not
        // scanned again until a tracker changes.
        return CachedValuesManager.getManager(crate.project).getCachedValue(crate, AXUM_ROUTES_CACHE_KEY, {
          CachedValueProvider.Result.create(collectAllRoutesForCrate(crate),
                                            PsiModificationTracker.getInstance(crate.project).forLanguage(RsLanguage),
                                            crate.project.rustStructureModificationTracker)
        }, false)
      }
      return null
    }
  }
}
