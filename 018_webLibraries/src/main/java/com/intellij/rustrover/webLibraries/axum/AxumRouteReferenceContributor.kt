/*
 * Registers path reference providers for string literals passed to Router route and nest calls.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

/**
 * ```
 * let app = Router::new()
 *      .route("/foo", get(foo));
 *      .nest("/sub1", sub_router_1);
 * ```
 */
internal class AxumRouteReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // Both providers are registered with the same priority.
    registrar.registerReferenceProvider(AXUM_ROUTE_PATH_PATTERN, AxumRoutePathReferenceProvider(), -100.0)
    registrar.registerReferenceProvider(AXUM_NEST_PATH_PATTERN, AxumNestPathReferenceProvider(), -100.0)
  }
}
