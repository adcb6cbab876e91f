/*
 * Describes the plain CMake flavor: its type name "CMake", its tool-window icons, its actions, its
 * settings page and how its generator is built. A shared INSTANCE lives in the companion object.
 * The extension at the end reports true only when the project's CMake workspace is initialized and
 * the project's flavor service holds a CMakePlainProjectFlavor.
 */
package com.jetbrains.cidr.cpp.cmake.flavor.plain

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.actions.base.CMakeProjectActionsProvider
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.model.CMakeGenerator
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.model.CMakePlainGenerator
import com.jetbrains.cidr.cpp.cmake.settings.CMakeConfigurable
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import icons.CLionCMakeIcons
import icons.CMakeIcons
import java.io.File
import java.nio.charset.Charset
import javax.swing.Icon
import kotlinx.serialization.Serializable

@Serializable
class CMakePlainProjectFlavor : CMakeFlavor {
    override fun getUniqueId() = "CMakePlainProjectFlavor"

    override fun getProjectType() = "CMake"

    override fun getToolwindowIcon(): Icon = CLionCMakeIcons.CMakeToolWindow

    override fun getContentToolwindowIcon(): Icon = CMakeIcons.CMake

    override fun getWrongConfigurableText(): Pair<String, String> {
        TODO()
    }

    /**
     * Returns the singleton object from the sibling provider, so every flavor instance shares the
     * same action lookups.
     */
    override fun getProjectActionsProvider(): CMakeProjectActionsProvider = CMakePlainProjectActionsProvider
    /**
     * Always returns the CMakeConfigurable class object, cast to whatever T the caller infers.
     */
    override fun <T : Configurable> getConfigurableClass(): Class<T> = CMakeConfigurable::class.java as Class<T>
    /**
     * Passes every argument unchanged to CMakePlainGenerator; this flavor adds no parameters of
     * its own.
     */
    override fun createGenerator(project: Project,
                                 projectDir: File,
                                 parameters: List<CMakeGeneratorParameters>,
                                 preferredEncoding: String?,
                                 defaultCharset: Charset): CMakeGenerator =
            CMakePlainGenerator(project, projectDir, parameters, preferredEncoding, defaultCharset)

    companion object {
        // The extension below tests the flavor with an `is` check rather than by identity, so any
        // instance of this class counts, not only this one.
        val INSTANCE: CMakeFlavor = CMakePlainProjectFlavor()
    }
}

/** Whether the project's CMake project is loaded with the plain CMake flavor. */
fun Project.isInitializedPlainCMakeProject(): Boolean =
  CMakeWorkspace.getInstance(this).isInitialized && CMakeProjectFlavorService.getInstance(this).flavor is CMakePlainProjectFlavor
