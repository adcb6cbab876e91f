/*
 * Binds the shared clean-build-directories-and-reload action to the plain CMake project flavor and
 * exposes its action identifier as ID.
 */
package com.jetbrains.cidr.cpp.cmake.actions.plain

import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractCleanBuildDirsAndReloadAction
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor

class CleanPlainCMakeBuildDirsAndReloadAction : AbstractCleanBuildDirsAndReloadAction(CMakePlainProjectFlavor.INSTANCE) {
    companion object {
        const val ID = "CMake.CleanBuildDirsAndReload"
    }
}
