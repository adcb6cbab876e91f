/*
 * Keeps a frontend copy of the profile groups the backend reports for a project and sends profile
 * selections back over RPC. A coroutine started at construction replaces an atomic snapshot with
 * each list the backend emits, and readers see that snapshot, which stays empty until the first
 * emission.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.profiles.rpc.CLionProfilesRemoteApi
import com.intellij.ide.ActivityTracker
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.platform.project.projectIdOrNull
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

@Service(Service.Level.PROJECT)
internal class CLionProfilesFrontendService(
  private val project: Project,
  private val scope: CoroutineScope,
) {
  private val groups = AtomicReference<List<CLionProfileGroup>>(emptyList())

  init {
    // Keeps the cached groups in sync with the backend
    scope.launch {
      durable {
        CLionProfilesRemoteApi.getInstance().applicableGroups(project.projectId())
          .collect { newGroups ->
            groups.set(newGroups.map { FrontendCachedCLionProfileGroup(it) })
            // Bumps the activity counter so that actions refresh against the new groups.
            ActivityTracker.getInstance().inc()
          }
      }
    }
  }

  val applicableGroups: List<CLionProfileGroup> get() = groups.get()

  fun selectProfileAsync(groupId: String, profileId: String) {
    scope.launch {
      // Without a project id the selection is dropped and nothing is sent.
      val projectId = project.projectIdOrNull() ?: return@launch
      CLionProfilesRemoteApi.getInstance().selectProfile(projectId, groupId, profileId)
    }
  }

  companion object {
    fun getInstance(project: Project): CLionProfilesFrontendService = project.service()
  }
}
