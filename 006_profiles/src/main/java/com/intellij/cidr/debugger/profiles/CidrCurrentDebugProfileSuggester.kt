/*
 * Extension point, plus the code that picks a current debug profile automatically.
 * initCurrentDebugProfile takes the first suggestion from the registered suggesters, serializes
 * its settings to XML, and looks for an existing project profile of the same type with equal XML.
 * It reuses a match; otherwise it creates and logs a new profile. Either way, the chosen id goes
 * to the project's current-profile service. A failing suggester is skipped, but unserializable
 * settings end the run with the selection unchanged.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.cidr.debugger.profiles.CidrCurrentDebugProfileService.Companion.getInstance
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager.Companion.getInstance
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import org.jetbrains.annotations.ApiStatus

/**
 * This extension point is supposed to provide suggestions to
 * try to select the current debug profile for [project] automatically.
 */
@ApiStatus.Internal
interface CidrCurrentDebugProfileSuggester {
  /**
   * Return null to let the next registered suggester try.
   */
  suspend fun getCurrentDebugProfileSuggestion(project: Project) : ConvertedProjectDebugProfile?

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<CidrCurrentDebugProfileSuggester>("cidr.debugger.currentDebugProfileSuggestor")

    suspend fun initCurrentDebugProfile(project: Project) {
      LOG.info("Current debug profile initialization started, project: '${project.name}'")
      val suggestedDebugProfile = getSuggestedDebugProfile(project)
      if (suggestedDebugProfile == null) {
        LOG.info("No current debug profile suggestions found for project '${project.name}'")
        return
      }
      // Serializing once up front gives the loop below one XML tree to compare against, and stops
      // before any profile is created.
      val suggestedSettings = try {
        serializeState(suggestedDebugProfile.settings)
      }
      catch (e: Exception) {
        // Cancellation and other control-flow exceptions are rethrown; only ordinary failures are
        // logged and swallowed.
        rethrowControlFlowException(e)
        LOG.warn("Failed to serialize the suggested current debug profile for project '${project.name}', skip current debug profile initialization", e)
        return
      }
      LOG.info("Found suggested current debug profile, type: ${suggestedDebugProfile.debugProfileType}, settings: ${JDOMUtil.write(suggestedSettings)}")

      // Is there any existing debug profile that matches the suggested one:
      val existingProfile = getInstance().getDebugProfiles(project)
        .firstOrNull {
          // Names are ignored; the first profile in getDebugProfiles order whose type id and
          // serialized state both match wins.
          it.type.id == suggestedDebugProfile.debugProfileType
          && JDOMUtil.areElementsEqual(serializeState(it.state), suggestedSettings)
        }

      if (existingProfile == null) {
        LOG.info("No existing debug profile matches the suggested current debug profile settings, create a new debug profile")
        // Through the two imports, getInstance() resolves to CidrDebugProfileManager and
        // getInstance(project) to the current-profile service.
        val profileId = getInstance().createProjectDebugProfile(
          project,
          suggestedDebugProfile.share,
          suggestedDebugProfile.desiredName,
          suggestedDebugProfile.debugProfileType,
          suggestedDebugProfile.settings
        )

        logProfileCreated(
          profileId,
          CidrCurrentDebugProfileSuggester::class.java.simpleName,
          suggestedDebugProfile.desiredName,
          suggestedDebugProfile.debugProfileType,
          suggestedDebugProfile.settings,
        )

        getInstance(project).setCurrentDebugProfileId(profileId)
      }
      else {
        LOG.info("Found an existing debug profile '${existingProfile.name}' matching the suggested current profile")
        LOG.info("Set the current debug profile to the existing debug profile ${existingProfile.id}")
        getInstance(project).setCurrentDebugProfileId(existingProfile.id)
      }

      LOG.info("Current debug profile initialization finished")
    }

    suspend fun getSuggestedDebugProfile(project: Project) : ConvertedProjectDebugProfile? {
      // Extension order sets priority: the search stops at the first non-null suggestion, so later
      // suggesters are not called.
      return EP_NAME.extensionList.firstNotNullOfOrNull {
        try {
          it.getCurrentDebugProfileSuggestion(project)
        }
        catch (e: Exception) {
          rethrowControlFlowException(e)
          LOG.warn("Current debug profile suggester failed", e)
          null
        }
      }
    }
  }
}
