/*
 * Collects a crate's axum routes by searching the crate's own modules for references to the known
 * route function. Each reference is mapped to route method calls, either directly or through macro
 * expansions. The path and handler arguments of each call are then read. Methods are grouped per
 * resolved handler, giving one RouteInfo each, and handler functions are indexed by qualified name
 * for AxumRoutesModel.
 */
@file:JvmName("AxumRoutesModelKt")

package com.intellij.rustrover.webLibraries.axum

import com.intellij.openapi.util.Key
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValue
import com.intellij.util.CollectionQuery
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.macros.findExpansionElements
import org.ixbetec.lang.core.psi.AttrCache
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsMacroBodyIdent
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsPsiImplUtil
import org.ixbetec.lang.core.psi.ext.containingCrate
import org.ixbetec.lang.core.psi.ext.existsAfterExpansion
import org.ixbetec.lang.core.psi.ext.qualifiedName
import org.ixbetec.lang.core.psi.ext.stringValue
import org.ixbetec.lang.core.resolve.knownItems
import org.ixbetec.openapiext.createSmartPointer

@JvmField
internal val AXUM_ROUTES_CACHE_KEY: Key<CachedValue<AxumRoutesModel>> = Key.create("AXUM_ROUTES_CACHE_KEY")

internal fun collectAllRoutesForCrate(crate: Crate): AxumRoutesModel? {
  // Any missing prerequisite ends the scan with null rather than an empty model.
  if (!AxumCrateUtil.isCrateDependsOnAxum(crate)) return null
  val knownItems = crate.rootMod?.knownItems ?: return null
  val axumRouterRoute = knownItems.axumRouterRoute ?: return null
  val routeFns = axumRouterRoute.selectFromDependencies(crate) ?: return null
  val scope = getCrateSearchScope(crate) ?: return null
  // One attribute cache is shared by every macro-expansion lookup in this scan.
  val cache = AttrCache.HashMapCache(crate)
  val routesInfo = CollectionQuery(routeFns)
    .flatMapping { ReferencesSearch.search(it, scope) }
    .transforming { ref ->
      val refElement = ref.element
      // References whose element belongs to another crate contribute nothing.
      if (refElement.containingCrate != crate) emptyList()
      else when {
        refElement is RsMethodCall && refElement.existsAfterExpansion -> listOf(refElement)
        // When the call does not exist after expansion, the method calls that enclose its expanded
        // copies are used instead. A failed lookup yields no calls.
        refElement is RsMethodCall || refElement is RsMacroBodyIdent -> refElement.findExpansionElements(cache)?.mapNotNull { it.context as? RsMethodCall }
                                                                        ?: emptyList()
        else -> emptyList()
      }
    }.transforming { callExpr ->
      val args = callExpr.valueArgumentList.exprList
      // The path must be a string literal, or a path resolving to a constant whose initializer is
      // a string literal. For example, `route(ROOT, ..)` with `const ROOT: &str = "/"` gives "/".
      // Any other form drops the call.
      val pathStr = when (val path = args.getOrNull(0)) {
        is RsLitExpr -> path.stringValue
        is RsPathExpr -> (path.path.reference?.resolve() as? RsConstant)?.expr?.let { (it as? RsLitExpr)?.stringValue }
        else -> null
      } ?: return@transforming emptyList()
      val handlerArg = args.getOrNull(1) ?: return@transforming emptyList()
      val path = pathStr.parseAxumPath()
      val methodsAndHandlerRefs = extractRouteMethodsAndHandlerRefs(handlerArg)
      if (methodsAndHandlerRefs.isEmpty()) return@transforming emptyList()
      // Handler details are read from each distinct handler. A WebSocket handler's method set is
      // replaced by WEBSOCKET, whatever methods the call listed.
      resolveRefAndGroupByHandler(methodsAndHandlerRefs).map { (handler, fn, methods) ->
        val handlerInfo = extractInfoFromHandlerDecl(fn, knownItems, true)
        val selfEntity =
          AxumRoutesModel.RouteInfo(path,
            if (handlerInfo is RouteHandlerDeclarationInfo.WebSocketHandler) setOf("WEBSOCKET") else methods.toSet(),
            handler.createSmartPointer(), callExpr.createSmartPointer(), handlerInfo)
        selfEntity to handler
      }
    }.findAll()
  // Only handlers that are functions with a qualified name are indexed. One function can collect
  // routes from several calls.
  val functionToRouter = buildMap {
    for ((routerInfo, handler) in routesInfo) {
      if (handler is RsFunction) getOrPut(handler.qualifiedName ?: continue) { ArrayList() }.add(routerInfo)
    }
  }
  return AxumRoutesModel(routesInfo.map { it.first }, functionToRouter)
}

private fun getCrateSearchScope(crate: Crate): SearchScope? {
  val crateRootMod = crate.rootMod ?: return null
  return RsPsiImplUtil.getSubmodulesSearchScope(crateRootMod)
}
