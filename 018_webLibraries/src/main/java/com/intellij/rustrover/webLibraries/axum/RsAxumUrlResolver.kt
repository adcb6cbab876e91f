/*
 * Answers URL lookups for Axum services from the route models of the project's crates. Both
 * resolve and getVariants walk the crate graph in topological order, skip standard-library crates,
 * take each remaining crate's route model and flatten its routes into URL targets. Nothing is kept
 * between calls, so each query reflects the current crate graph.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.core.crate.crateGraph

class RsAxumUrlResolver(private val project: Project) : UrlResolver {
  override val supportedSchemes: List<String> = UrlConstants.HTTP_SCHEMES + UrlConstants.WS_SCHEMES

  /**
   * Every schema gets the same hints, the bind addresses found by findBindAddresses.
   */
  override fun getAuthorityHints(schema: String?): List<Authority.Exact> {
    return findBindAddresses(project)
  }

  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    // A scheme hint outside the HTTP and WebSocket lists rejects every route. A method keeps only
    // HTTP handlers listing it, so WebSocket routes drop out whenever a method is given. Routes
    // with null urlTargetInfos add nothing, and a target matches if any combination of the request
    // path is compatible with its path.
    return project.crateGraph
      .topSortedCrates.asSequence()
      .filter { it.origin != PackageOrigin.STDLIB_DEPENDENCY && it.origin != PackageOrigin.STDLIB }
      .mapNotNull { AxumRoutesModel.forCrate(it) }
      .flatMap { it.routes }
      .filter { route ->
        (request.schemeHint == null || when (request.schemeHint) {
          in UrlConstants.WS_SCHEMES -> route.handlerInfo is RouteHandlerDeclarationInfo.WebSocketHandler
          in UrlConstants.HTTP_SCHEMES -> route.handlerInfo is RouteHandlerDeclarationInfo.HttpHandler
          else -> false
        }) && (request.method == null || (route.handlerInfo is RouteHandlerDeclarationInfo.HttpHandler && route.methods.contains(request.method)))
      }
      .flatMap { it.urlTargetInfos.orEmpty() }
      .filter { target -> UrlPath.combinations(request.path).any { target.path.isCompatibleWith(it) } }
      .asIterable()
  }

  override fun getVariants(): Iterable<UrlTargetInfo> {
    // Unlike resolve, no scheme, method or path filter is applied.
    return project.crateGraph
      .topSortedCrates.asSequence()
      .filter { it.origin != PackageOrigin.STDLIB_DEPENDENCY && it.origin != PackageOrigin.STDLIB }
      .mapNotNull { AxumRoutesModel.forCrate(it) }
      .flatMap { it.routes }
      .flatMap { route -> route.urlTargetInfos.orEmpty() }.asIterable()
  }

}
