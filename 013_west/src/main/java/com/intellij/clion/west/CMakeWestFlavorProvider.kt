/*
 * Offers the West flavor to CLion's CMake support, declaring it applicable when the search for a
 * West config parent returns non-null.
 */
package com.intellij.clion.west

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavorProvider

class CMakeWestFlavorProvider : CMakeFlavorProvider {
  override suspend fun isApplicable(project: Project) = project.searchForWestConfigParent() != null

  override val flavor: CMakeFlavor
    get() = CMakeWestFlavor.INSTANCE
}
