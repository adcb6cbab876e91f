/*
 * Plugs West projects into CLion's CMake support as a separate flavor, supplying its id, labels,
 * icons, settings page, actions provider and generator. The main work is in createGenerator: each
 * incoming profile parameter set is checked against the West profile names, given a generation
 * directory derived from the matching West profile's build directory, and then handed to a
 * WestGenerator that runs the generation.
 */
package com.intellij.clion.west

import com.intellij.clion.west.actions.WestProjectActionsProvider
import com.intellij.clion.west.icons.ClionWestIcons
import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.ui.WestConfigurable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.actions.base.CMakeProjectActionsProvider
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor
import com.jetbrains.cidr.cpp.cmake.model.CMakeGenerator
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import java.io.File
import java.nio.charset.Charset
import javax.swing.Icon

class CMakeWestFlavor : CMakeFlavor {
  companion object {
    private val LOG = Logger.getInstance(CMakeWestFlavor::class.java)
    /**
     * A single shared instance, returned by CMakeWestFlavorProvider; the class keeps no
     * per-project fields.
     */
    val INSTANCE: CMakeFlavor = CMakeWestFlavor()
  }

  override fun getUniqueId() = WEST_CMAKE_FLAVOR_ID

  override fun getProjectType(): String = CLionWestBundle.message("west")

  override fun getToolwindowIcon(): Icon = ClionWestIcons.WestToolWindow

  override fun getContentToolwindowIcon(): Icon = ClionWestIcons.West

  /**
   * Pairs two bundle messages, first and second, as the text for the not-configurable case.
   */
  override fun getWrongConfigurableText() =
    CLionWestBundle.message("settings.cmake.not.configurable.first") to
      CLionWestBundle.message("settings.cmake.not.configurable.second")

  /**
   * Return class of the configurable for cmake projects
   */
  override fun <T : Configurable?> getConfigurableClass() = WestConfigurable::class.java as Class<T>

  override fun createGenerator(project: Project,
                               projectDir: File,
                               parameters: MutableList<CMakeGeneratorParameters>,
                               preferredEncoding: String?,
                               defaultCharset: Charset): CMakeGenerator {
    val westSettings = WestSettings.getInstance(project)
    // Allowed names are the stored West profile keys plus the literal "West", so a profile named
    // "West" always passes this check.
    val westProfileNames = westSettings.state.westProfiles.keys + "West"
    val appName = CMakeWorkspace.getInstance(project).projectPath.fileName.toString()

    val patched = parameters.mapNotNull { p ->
      if (p.profileName !in westProfileNames) {
        // Unknown profiles are logged as errors and dropped, so the generator can receive fewer
        // parameter sets than were passed in, or none at all.
        LOG.error("Non-West CMake profile '${p.profileName}' reached West generator; skipping")
        return@mapNotNull null
      }
      val westProfile = westSettings.westProfileFor(p.profileName)
      // `buildDir` is relative to the CMake project root; resolve it to an absolute directory.
      val absoluteBuildDir = CMakeWorkspace.getInstance(project).projectPath.resolve(westProfile.buildDir).toFile()
      val environment = p.environment
      val effectiveDir = effectiveWestGenerationDir(project, environment, westProfile, absoluteBuildDir, appName)
      // The last expression becomes the mapped element, carrying the computed directory as its
      // generation directory.
      p.withGenerationDir(effectiveDir)
    }

    return WestGenerator(
      project,
      projectDir,
      patched,
      preferredEncoding,
      defaultCharset
    )
  }

  override fun getPerformFullUpload() = true

  override fun getProjectActionsProvider(): CMakeProjectActionsProvider = WestProjectActionsProvider
}
