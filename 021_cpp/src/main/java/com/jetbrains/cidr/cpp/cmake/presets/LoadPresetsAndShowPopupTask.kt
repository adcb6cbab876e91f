/*
 * Loads the project's CMake build presets in a background task, turns each visible build preset
 * into a CMake profile and lets the user pick which ones to add through a multi-selection popup.
 * run first saves open documents, then loads the schema; a failed load ends with a notification or
 * a log entry. Presets that fail conversion or share a name with a hand-made profile become
 * problems, which are published to PresetProblemReportingService and summarized in a warning. The
 * popup opens later on the UI thread, and its callback rewrites the workspace profiles in a write
 * action and publishes the problems again.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.notification.NotificationType
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.MultiSelectionListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblem
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblemReportingService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains

/**
 * The false argument makes the background task non-cancellable.
 */
class LoadPresetsAndShowPopupTask(project: Project, val workspace: CMakeWorkspace) :
  Task.Backgroundable(project, CMakeBundle.message("progress.title.loading.cmake.presets"), false) {
  companion object {
    private val LOG: Logger = Logger.getInstance(LoadPresetsAndShowPopupTask::class.java)
  }

  override fun run(indicator: ProgressIndicator) {
    // Saving must happen on the UI thread, and the call blocks until it is done, so the loader
    // reads files that include unsaved editor changes.
    invokeAndWaitIfNeeded { FileDocumentManager.getInstance().saveAllDocuments() }

    val schema = try {
      project.service<CMakePresetLoader>().loadProjectSchema()
    }
    catch (e: Exception) {
      when (e) {
        is NoPresetFilesException -> {
          showErrorNotification(project, CMakeBundle.message("notification.presets.files.not.found", workspace.projectPath))
        }
        is FileParsingException -> {
          // Replaces any earlier reported problems with just this parse failure.
          project.service<PresetProblemReportingService>().setProblems(listOf(e.asProblem(project)))
          showErrorNotification(project,
                                CMakeBundle.message("notification.content.has.issues.cannot.be.read", e.file.fileName),
                                addShowProblemsAction = true)
        }
        else -> {
          // Other failures are only logged; the user sees no notification.
          LOG.warn("Preset schema cannot be read because of ", e)
        }
      }
      return
    }
    val profiles = runReadAction { workspace.settings.profiles }
    // Names of profiles the user created by hand; presets must not clash with them
    val profileNames = profiles.filterNot { it.fromPreset }.map { it.name }
    // A set of toolchain names, used to check whether a profile's toolchain exists.
    val toolchains = CPPToolchains.getInstance().toolchains.map { it.name }.toSet()
    val problems = mutableListOf<PresetProblem>()
    // A hidden value of null counts as visible. For example, a preset "debug" next to a hand-made
    // profile "debug" is dropped with a problem. A preset whose toolchain is missing is reported
    // but still offered.
    val profilesFromPresets = schema.buildPresetsMap.values
      .filterNot { it.hidden == true }
      .mapNotNull { preset ->
        try {
          val profile = preset.toCMakeProfile()
          if (profileNames.contains(profile.name)) {
            problems.add(PresetProblem(project, preset.file,
                                       CMakeBundle.message("preset.cannot.be.imported.cmake.profile.same.name", preset.name), preset))
            return@mapNotNull null
          }
          else if (profile.specifiesInvalidToolchain(toolchains)) {
            problems.add(PresetProblem(project, preset.file,
                                       CMakeBundle.message("preset.toolchain.not.found", preset.name, profile.toolchainName), preset))
          }
          // The preset stays paired with its profile so that later conflicts can point at the
          // preset's file.
          return@mapNotNull preset to profile
        }
        catch (e: InvalidPresetException) {
          problems.add(e.asProblem(project))
          return@mapNotNull null
        }
      }

    if (problems.isNotEmpty()) {
      val notificationTitle = CMakeBundle.message("notification.title.failed.to.load.cmake.presets")
      // The count covers all problems, but only problems that carry a preset add a quoted name to
      // the list.
      val notificationContent = CMakeBundle.message("notification.preset.cannot.be.loaded", problems.size,
                                                   problems.mapNotNull { it.preset }
        .joinToString(", ") { StringUtil.wrapWithDoubleQuote(it.name) })

      showPresetNotification(project, notificationTitle, notificationContent, NotificationType.WARNING,
                                                   actions = listOf(getShowProblemsAction(project)))
    }
    // This is called even when the list is empty, so problems from an earlier load are cleared.
    project.service<PresetProblemReportingService>().setProblems(problems)

    // invokeLater does not wait, so run returns before the user picks anything.
    invokeLater {
      JBPopupFactory.getInstance().createListPopup(PresetsListPopupStep(profilesFromPresets) {
        runWriteAction {
          // Hand-made profile names are read again at selection time, so profiles created after
          // loading are also checked.
          val currentProfileNames = workspace.settings.profiles.filterNot { it.fromPreset }.map { it.name }
          val conflicts = it.filter { currentProfileNames.contains(it.second.name) }
          conflicts.forEach {
            // These are appended to the same list built in run, so earlier problems stay reported.
            problems.add(PresetProblem(project, it.first.file,
                                       CMakeBundle.message("preset.cannot.be.imported.cmake.profile.same.name", it.second.name),
                                       it.first))
          }
          // Replace previously loaded profiles of the same name with the newly selected ones
          val profilesToLoad = (it - conflicts).map { it.second }
          val profilesToLoadNames = profilesToLoad.map { it.name }
          // For example, with existing profiles [A (hand-made), B (from a preset)] and selection
          // [B, C], the result is [A, new B, C]. Conflicting selections are not in
          // profilesToLoadNames, so hand-made profiles are never removed here.
          workspace.settings.profiles = workspace.settings.profiles
            .filterNot { profilesToLoadNames.contains(it.name) } + profilesToLoad
        }
        project.service<PresetProblemReportingService>().setProblems(problems)
        // The count is the full selection, including presets skipped as conflicts.
        showPresetNotification(project, CMakeBundle.message("notification.title.cmake.presets"),
                               CMakeBundle.message("notification.loaded.n.presets", it.size),
                               NotificationType.INFORMATION)
      }
      ).showCenteredInCurrentWindow(project)
    }
  }

  private fun showErrorNotification(project: Project, @NlsContexts.NotificationContent message: String, addShowProblemsAction: Boolean = false) {
    showPresetNotification(project, CMakeBundle.message("notification.title.failed.to.load.cmake.presets"), message,
                           NotificationType.ERROR,
                           actions = if (addShowProblemsAction) listOf(getShowProblemsAction(project)) else listOf())
  }

  /**
   * Wraps the preset/profile pairs for the popup and runs block only on the final choice.
   */
  private class PresetsListPopupStep(
    profiles: List<Pair<BuildPreset, CMakeSettings.Profile>>,
    val block: (List<Pair<BuildPreset, CMakeSettings.Profile>>) -> Unit,
  ) : MultiSelectionListPopupStep<Pair<BuildPreset, CMakeSettings.Profile>>(
    CMakeBundle.message("popup.title.select.presets"), profiles) {

    override fun onChosen(selectedValues: List<Pair<BuildPreset, CMakeSettings.Profile>>,
                          finalChoice: Boolean): PopupStep<*>? {
      if (finalChoice) {
        block(selectedValues)
      }
      // The popup closes after any choice.
      return FINAL_CHOICE
    }

    /**
     * Each row shows the profile name, not the preset name.
     */
    override fun getTextFor(value: Pair<BuildPreset, CMakeSettings.Profile>) = value.second.name
  }
}
