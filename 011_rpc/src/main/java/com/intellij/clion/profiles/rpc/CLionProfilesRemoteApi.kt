package com.intellij.clion.profiles.rpc

import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import kotlinx.coroutines.flow.Flow
import org.jetbrains.annotations.ApiStatus

/**
 * API for listing and selecting CLion profiles.
 *
 * This is a rpc interface.
 */
@ApiStatus.Internal
@Suppress("UnstableApiUsage")
@Rpc
interface CLionProfilesRemoteApi : RemoteApi<Unit> {
  /**
   * Streams applicable CLion profile groups for the given project.
   */
  suspend fun applicableGroups(projectId: ProjectId): Flow<List<CLionProfileGroupDto>>

  /**
   * Selects the profile [profileId] of the group [groupId] for the given project.
   */
  suspend fun selectProfile(projectId: ProjectId, groupId: String, profileId: String)

  companion object {
    // Suspends, so it must be called from a coroutine. This getter stores no instance of its own;
    // each call asks RemoteApiProviderService to resolve the descriptor for this interface.
    suspend fun getInstance(): CLionProfilesRemoteApi = RemoteApiProviderService.resolve(remoteApiDescriptor<CLionProfilesRemoteApi>())
  }
}
