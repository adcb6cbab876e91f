/*
 * Declares an extension point whose implementations derive debug profile descriptions from a
 * project's existing settings, plus a runner that saves them. runConversion visits the registered
 * converters in order and creates a project-level profile through CidrDebugProfileManager for each
 * description. A failing converter is logged and the rest still run, while control-flow exceptions
 * propagate.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmField

/**
 * Extension point for converting a project settings into debug profiles.
 */
@ApiStatus.Internal
interface CidrDebugProfileProjectConverter {
  suspend fun convertSettingsToDebugProfiles(project: Project): List<ConvertedProjectDebugProfile>

  companion object {
    /**
     * List of converters one by one invoke [convertSettingsToDebugProfiles]
     */
    @JvmField
    val EP_NAME: ExtensionPointName<CidrDebugProfileProjectConverter> = ExtensionPointName.create(
      "cidr.debugger.debugProfileProjectConverter")

    /**
     * Takes all registered [CidrDebugProfileProjectConverter] extension points,
     * call [convertSettingsToDebugProfiles], and save resulting debug profiles.
     *
     * Ignores profiles conversion failure and just logs a warning.
     */
    suspend fun runConversion(project: Project, namePrefix: String = "") {
      // The prefix is added to the log message only when it is non-empty.
      LOG.info("Project-level debug profile conversion started, project: '${project.name}'".let {
        if (namePrefix.isEmpty()) it else "$it, namePrefix: '$namePrefix'"
      })

      try {
        for (converter in EP_NAME.extensionList) {
          val converterName = converter.javaClass.name
          try {
            val convertedProfiles = converter.convertSettingsToDebugProfiles(project)
            LOG.info("$converterName reported ${convertedProfiles.size} profiles")
            // Destructuring is positional, so reordering the properties of
            // ConvertedProjectDebugProfile would silently swap desiredName and debugProfileType,
            // which are both strings.
            convertedProfiles.forEach { (share, desiredName, debugProfileType, settings) ->
              val debugProfileId = CidrDebugProfileManager.getInstance().createProjectDebugProfile(
                project, share, desiredName = "$namePrefix$desiredName", debugProfileType, settings)

              logProfileCreated(debugProfileId, converterName, desiredName, debugProfileType, settings)
            }
          }
          catch (e: Exception) {
            // Control-flow exceptions such as cancellation are rethrown, not logged. Profiles this
            // converter already created before the failure stay saved.
            rethrowControlFlowException(e)
            LOG.warn("Project debug profile converter failed ${converterName}", e)
          }
        }
      }
      finally {
        // Runs even when a control-flow exception ends the conversion early.
        LOG.info("Project-level debug profile conversion finished")
      }
    }

  }
}
