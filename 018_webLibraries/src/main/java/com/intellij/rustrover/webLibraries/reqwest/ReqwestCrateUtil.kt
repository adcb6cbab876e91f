/*
 * Reports whether any Cargo project pulls in reqwest as a dependency, caching the answer per
 * project until the Rust structure tracker changes.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.ixbetec.cargo.project.model.cargoProjects
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.core.psi.rustStructureModificationTracker

internal object ReqwestCrateUtil {

    fun isReqwestInCrateGraph(project: Project): Boolean {
        return CachedValuesManager.getManager(project).getCachedValue(project) {
            // Projects without a loaded workspace add no packages; only DEPENDENCY-origin packages
            // count, so a workspace member named reqwest does not match.
            val found = project.cargoProjects.allProjects
                .asSequence()
                .flatMap { it.workspace?.packages.orEmpty().asSequence() }
                .any { it.origin == PackageOrigin.DEPENDENCY && it.name == "reqwest" }
            CachedValueProvider.Result.create(found, listOf(project.rustStructureModificationTracker))
        }
    }

}
