/*
 * Holds a frontend snapshot of one backend profile group, built from its transfer object. Reads
 * come from local state, while choosing a profile updates that state at once and asks the backend
 * to apply the same choice.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.profiles.rpc.CLionProfileGroupDto
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

internal class FrontendCachedCLionProfileGroup(dto: CLionProfileGroupDto) : CLionProfileGroup {
  /**
   * Keeps the order of the DTO's profiles, and a repeated profile id keeps the last profile.
   */
  private val profiles: LinkedHashMap<String, CLionProfile> = dto.profiles.associateTo(LinkedHashMap()) { it.id to it.toProfile() }

  @Volatile
  private var selectedProfileId: String? = dto.selectedProfile?.id

  override val id: String = dto.id
  override val name: String = dto.name
  override val configurableId: String? = dto.configurableId

  override fun isApplicable(runConfiguration: RunConfiguration?, project: Project): Boolean = true

  override fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile> = profiles.values.toList()

  /**
   * Returns null when nothing is selected or when the id names no cached profile.
   */
  override fun getSelectedProfile(project: Project): CLionProfile? = selectedProfileId?.let { profiles[it] }

  override fun setSelectedProfile(profileId: String, project: Project) {
    selectedProfileId = profileId
    CLionProfilesFrontendService.getInstance(project).selectProfileAsync(this.id, profileId)
  }
}
