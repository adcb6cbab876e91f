/*
 * Supplies the Axum URL resolver only when the project's crate graph contains Axum, and returns
 * null otherwise.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil.isAxumInCrateGraph
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.openapi.project.Project

class RsAxumUrlResolverFactory : UrlResolverFactory {
  override fun forProject(project: Project): UrlResolver? {
    if (!project.isAxumInCrateGraph) {
      return null
    } else
      return RsAxumUrlResolver(project)
  }
}
