package com.jetbrains.cidr.cpp.cmake.flavor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** Offers a CMake flavor for projects it recognizes (registered as cmake.flavorProvider; the plain CMake one last). */
interface CMakeFlavorProvider {
  suspend fun isApplicable(project: Project): Boolean

  val flavor: CMakeFlavor

  companion object {
    val EP_NAME: ExtensionPointName<CMakeFlavorProvider> = ExtensionPointName.create("com.intellij.cmake.flavorProvider")

    /** The flavors of the registered providers, in their order. */
    @JvmStatic
    fun getFlavors(): List<CMakeFlavor> = EP_NAME.extensionList.map { it.flavor }

    val flavors: List<CMakeFlavor>
      @JvmName("flavorList") get() = getFlavors()
  }
}
