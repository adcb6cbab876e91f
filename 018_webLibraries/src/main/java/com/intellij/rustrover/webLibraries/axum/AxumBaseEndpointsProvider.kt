/*
 * Supplies Axum HTTP endpoints to the IDE endpoints view, one Cargo package at a time.
 * getEndpointGroups turns a CargoProjectEndpointsFilter into a single group of that package's
 * workspace crates, plus their dependency crates when library endpoints are requested.
 * getEndpoints reads each crate's routes model, keeps the routes the subclass accepts and drops
 * cfg(test) routers unless test endpoints were asked for. The remaining overrides resolve each
 * UrlTargetInfo for validity, presentation, navigation and documentation, and all results are
 * refreshed after Rust PSI changes.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil.isAxumInCrateGraph
import com.intellij.rustrover.webLibraries.endpoints.CargoProjectEndpointsFilter
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons
import org.ixbetec.cargo.project.workspace.CargoWorkspace
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.crate.crateGraph
import org.ixbetec.lang.core.psi.ext.isUnderCfgTest

internal abstract class AxumBaseEndpointsProvider : EndpointsUrlTargetProvider<AxumEndpointsForPackageGroup, UrlTargetInfo> {
  /**
   * Subclass hook that decides which parsed routes this provider exposes; it runs before the
   * cfg(test) check.
   */
  abstract fun acceptsRoute(route: AxumRoutesModel.RouteInfo): Boolean

  override fun getStatus(project: Project): EndpointsProvider.Status {
    // Availability depends only on the cached crate-graph check, so projects without a supported
    // axum dependency report UNAVAILABLE.
    return when (project.isAxumInCrateGraph) {
      true -> EndpointsProvider.Status.HAS_ENDPOINTS
      false -> EndpointsProvider.Status.UNAVAILABLE
    }
  }

  override fun getEndpointGroups(
    project: Project,
    filter: EndpointsFilter
  ): Iterable<AxumEndpointsForPackageGroup> {
    // Filters of any other kind produce no groups, because the package name and test/library flags
    // are needed.
    if (filter !is CargoProjectEndpointsFilter) return emptyList()

    // A crate is kept when it belongs to the filtered package and comes from the workspace; test
    // and bench targets count only when test endpoints are requested.
    val matchedCrates = project.crateGraph.topSortedCrates.filter { crate ->
      crate.cargoTarget?.pkg?.name == filter.packageName &&
      crate.origin == PackageOrigin.WORKSPACE &&
      (filter.fromTests || crate.kind.let { it != CargoWorkspace.TargetKind.Test && it != CargoWorkspace.TargetKind.Bench })
    }

    if (matchedCrates.isEmpty()) return emptyList()

    val deps = if (filter.fromLibraries) {
      // distinct collapses dependencies shared by several matched crates, so their routes are not
      // listed twice.
      matchedCrates.flatMap { it.flatDependencies.filter { it.origin == PackageOrigin.DEPENDENCY } }.distinct()
    }
    else {
      emptyList()
    }

    // The test flag is carried in the group because getEndpoints receives only the group, not the
    // filter.
    val endpointsForPackage = AxumEndpointsForPackageGroup(matchedCrates + deps, filter.fromTests)
    return listOf(endpointsForPackage)
  }

  /**
   * Runs as a lazy sequence; crates for which forCrate returns null, and routes with null
   * urlTargetInfos, add nothing.
   */
  override fun getEndpoints(group: AxumEndpointsForPackageGroup): Iterable<UrlTargetInfo> =
    group.crates.asSequence()
      .mapNotNull { AxumRoutesModel.forCrate(it) }
      .flatMap { it.routes }
      .filter { route ->
        if (!acceptsRoute(route)) return@filter false

        // routers declared under cfg(test) are shown only when test endpoints are requested
        if (!group.fromTests) {
          val methodCall = route.router.element
          // When the router call has no PSI element, the route is kept.
          if (methodCall != null && methodCall.isUnderCfgTest) return@filter false
        }

        true
      }
      .flatMap { it.urlTargetInfos.orEmpty() }
      .asIterable()

  override fun isValidEndpoint(
    group: AxumEndpointsForPackageGroup,
    endpoint: UrlTargetInfo
  ): Boolean {
    val element = (endpoint::resolveToPsiElement)()
    // An endpoint that does not resolve still counts as valid; only a resolved element that has
    // been invalidated rejects it.
    return element?.isValid ?: true
  }

  override fun getEndpointPresentation(
    group: AxumEndpointsForPackageGroup,
    endpoint: UrlTargetInfo
  ): ItemPresentation {
    val path = endpoint.path.getPresentation(AxumCrateUtil.URL_PRESENTATION)
      .let { if (it.startsWith("/")) it else "/$it" }
    return HttpMethodPresentation(path, endpoint.methods.toList(), null, RustroverWebLibrariesIcons.Axum)
  }

  override fun getNavigationElement(
    group: AxumEndpointsForPackageGroup,
    endpoint: UrlTargetInfo
  ): PsiElement? =
    (endpoint::resolveToPsiElement)()?.navigationElement

  override fun getDocumentationElement(
    group: AxumEndpointsForPackageGroup,
    endpoint: UrlTargetInfo
  ): PsiElement? {
    return (endpoint::resolveToPsiElement)()
  }

  override fun getUrlTargetInfo(group: AxumEndpointsForPackageGroup, endpoint: UrlTargetInfo): Iterable<UrlTargetInfo> {
    // Each endpoint is its own URL target.
    return listOf(endpoint)
  }

  override fun getModificationTracker(project: Project): ModificationTracker =
    PsiModificationTracker.getInstance(project).forLanguage(RsLanguage)
}
