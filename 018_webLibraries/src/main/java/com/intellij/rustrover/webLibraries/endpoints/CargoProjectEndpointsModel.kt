/*
 * Lets an endpoints view group and filter by Cargo package as well as by IDE module.
 * getModuleEntities merges workspace-origin packages from all Cargo projects with every IDE
 * module. createFilter turns either kind of entity into its matching filter and throws on anything
 * else. getModuleEntityForFile maps a Rust file back to its package entity; as a data class, that
 * entity equals one listed by getModuleEntities when the two package values are equal.
 */
package com.intellij.rustrover.webLibraries.endpoints

import com.intellij.microservices.endpoints.DefaultEndpointsModule
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsModuleEntity
import com.intellij.microservices.endpoints.EndpointsProjectModel
import com.intellij.microservices.endpoints.ModuleEndpointsFilter
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import org.ixbetec.cargo.project.model.cargoProjects
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.stdext.mapToSet

internal class CargoProjectEndpointsModel : EndpointsProjectModel {
    override val moduleQueryTag: String get() = "package"

    override val moduleDisplayName: String get() =
        RsWebLibrariesBundle.message("endpoints.project.model.package.display.name")

    override val selectModulesTitle: String get() =
        RsWebLibrariesBundle.message("endpoints.project.model.select.packages.title")

    override val groupByModuleTitleShort: String get() =
        RsWebLibrariesBundle.message("endpoints.project.model.group.by.package.short")

    override val groupByModuleTitleFull: String get() =
        RsWebLibrariesBundle.message("endpoints.project.model.group.by.package.full")

    override fun getModuleEntities(project: Project): Collection<EndpointsModuleEntity> {
        val cargoProjectsService = project.cargoProjects
        // Projects whose workspace is null add nothing, and only packages of origin WORKSPACE
        // stay, so dependency packages never become entities.
        val packages = cargoProjectsService.allProjects
            .flatMap { workspace -> workspace.workspace?.packages ?: emptyList() }
            .filter { it.origin == PackageOrigin.WORKSPACE }
        val cargoModuleEntities = packages.mapToSet { CargoPackageEntity(it) }
        val plainModuleEntities = ModuleManager.getInstance(project).modules.map { DefaultEndpointsModule(it) }
        // A Set plus a list gives a Set, so Cargo entities come first and any module entity equal
        // to one already present is dropped.
        return cargoModuleEntities + plainModuleEntities
    }

    override fun isTestModule(entity: EndpointsModuleEntity): Boolean {
        // TODO isTestModule detection for Rust
        return false
    }

    /**
     * Cargo filters carry only the package name, not the package object; the else branch throws
     * IllegalStateException for entity kinds that getModuleEntities never creates.
     */
    override fun createFilter(entity: EndpointsModuleEntity, fromLibraries: Boolean, fromTests: Boolean): EndpointsFilter =
        when (entity) {
            is CargoPackageEntity -> CargoProjectEndpointsFilter(
                packageName = entity.pkg.name,
                fromLibraries = fromLibraries,
                fromTests = fromTests,
            )

            is DefaultEndpointsModule -> ModuleEndpointsFilter(
                module = entity.module,
                fromLibraries = fromLibraries,
                fromTests = fromTests,
            )

            else -> error("Unexpected EndpointsModuleEntity: $entity")
        }

    override fun getModuleEntityForFile(file: PsiFile): EndpointsModuleEntity? {
        // Non-Rust files, and files that no Cargo package owns, yield null rather than a module
        // entity.
        if (file !is RsFile) return null
        val pkg = file.project.cargoProjects.findPackageForFile(file.virtualFile) ?: return null
        return CargoPackageEntity(pkg)
    }
}
