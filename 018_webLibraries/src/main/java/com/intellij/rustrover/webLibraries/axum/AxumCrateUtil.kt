/*
 * Shared Axum helpers: a renderer for path placeholders, a cached project check for a supported
 * axum dependency, and a per-crate dependency test.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.text.SemVer
import org.ixbetec.cargo.project.model.cargoProjects
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.psi.rustStructureModificationTracker

internal object AxumCrateUtil {
  /**
   * Lowest axum version the project check accepts; the literal always parses.
   */
  val AXUM_MIN_SUPPORTED_VERSION = SemVer.parseFromText("0.5.0")!!

  val URL_PRESENTATION = object : UrlPath.PathSegmentRenderer {
    // Undefined segments render as the catch-all "{*rest}", and a variable named id renders as
    // "{id}".
    override fun visitUndefined(): String = "{*rest}"
    override fun visitVariable(variable: UrlPath.PathSegment.Variable): String = "{${variable.variableName}}"
  }

  val Project.isAxumInCrateGraph: Boolean
    get() = CachedValuesManager.getManager(this).getCachedValue(this) {
      // True when any Cargo project has a dependency package named axum at version 0.5.0 or later;
      // an unparseable version counts as false.
      val containsAxum = cargoProjects.allProjects.any { project ->
        project.workspace?.packages.orEmpty().any { pkg ->
          pkg.origin == PackageOrigin.DEPENDENCY && pkg.name == "axum"
          && SemVer.parseFromText(pkg.version)?.let {
            it >= AXUM_MIN_SUPPORTED_VERSION
          } == true
        }
      }
      // Cached until the Rust structure tracker changes.
      CachedValueProvider.Result.create(containsAxum, listOf(rustStructureModificationTracker))
    }

  /**
   * Matches by name over all transitive dependencies, with no version check.
   */
  fun isCrateDependsOnAxum(crate: Crate): Boolean = crate.flatDependencies.any { it.presentableName == "axum" }
}
