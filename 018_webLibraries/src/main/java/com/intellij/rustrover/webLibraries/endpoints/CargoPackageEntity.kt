/*
 * Wraps a Cargo package as an endpoints module entity, taking its name from the package and always
 * showing the Cargo icon.
 */
package com.intellij.rustrover.webLibraries.endpoints

import com.intellij.microservices.endpoints.EndpointsModuleEntity
import org.ixbetec.cargo.icons.CargoIcons
import org.ixbetec.cargo.project.workspace.CargoWorkspace
import javax.swing.Icon

/**
 * Represents Cargo package as an EndpointsModuleEntity.
 */
internal data class CargoPackageEntity(val pkg: CargoWorkspace.Package) : EndpointsModuleEntity {
    override val name: String get() = pkg.name
    override val icon: Icon get() = CargoIcons.ICON
}
