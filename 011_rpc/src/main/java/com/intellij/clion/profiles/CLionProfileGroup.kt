package com.intellij.clion.profiles

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * A group of profiles of which one is selected per project, shown as one segment of the profile switcher.
 */
interface CLionProfileGroup {
  val id: String
  val name: String

  /**
   * Id of the settings page that edits the group's profiles, if any.
   */
  val configurableId: String?

  val configurableLabel: String get() = name

  fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile>

  fun getSelectedProfile(project: Project): CLionProfile?

  fun setSelectedProfile(profileId: String, project: Project)

  fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CLionProfileGroup> = ExtensionPointName.create("com.intellij.clion.profiles.profileGroup")
  }
}

/**
 * The registered groups that apply to the run configuration.
 */
fun getApplicableCLionProfileGroups(project: Project, runConfiguration: RunConfiguration?): List<CLionProfileGroup> =
  CLionProfileGroup.EP_NAME.extensionList.filter { it.isApplicable(runConfiguration, project) }

/**
 * The group's profiles for the project's selected run configuration.
 */
fun CLionProfileGroup.getProfiles(project: Project): List<CLionProfile> =
  getProfiles(RunManager.getInstance(project).selectedConfiguration?.configuration, project)
