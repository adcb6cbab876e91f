package com.intellij.rustrover.webLibraries.axum

import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.stubs.common.containingCrate
import java.awt.event.MouseEvent

/**
 * Opens a popup of the router method calls, one per route; routes whose router element is gone are
 * dropped.
 */
internal fun navigateToRoutes(project: Project, mouseEvent: MouseEvent, routeInfos: List<AxumRoutesModel.RouteInfo>) {
  PsiTargetNavigator { routeInfos.mapNotNull { it.router.element } }
    .navigate(mouseEvent, RsWebLibrariesBundle.message("axum.navigation.popup.title"), project)
}

internal fun findRoutersForFunction(function: RsFunction): List<AxumRoutesModel.RouteInfo> {
  // The function's own crate first, then every crate depending on it
  return sequence {
    // The function's own crate comes first, so its routers come before those of dependent crates.
    val crate = function.containingCrate
    yield(crate)
    yieldAll(crate.reverseDependencies)
  }
    .mapNotNull { AxumRoutesModel.forCrate(it) }
    .flatMap { it.routerForFunction(function) }
    .toList()
}

@NlsSafe
internal fun UrlPath.getAxumPresentation(): String =
  getPresentation(AxumCrateUtil.URL_PRESENTATION).let {
    // Axum presentation always starts with a slash, so "users/{id}" is shown as "/users/{id}".
    if (it.startsWith("/")) {
      it
    }
    else {
      "/$it"
    }
  }

/**
 * The route's paths below its enclosing nest calls, as the endpoints list them; its own path once
 * the router call's PSI is gone.
 */
@NlsSafe
internal fun AxumRoutesModel.RouteInfo.getAxumPresentation(): String =
  urlTargetInfos?.joinToString(", ") { it.path.getAxumPresentation() } ?: selfPath.getAxumPresentation()
