package com.intellij.clion.profiles

import com.intellij.clion.profiles.rpc.CLionProfileDto
import com.intellij.clion.profiles.rpc.CLionProfileGroupDto
import com.intellij.clion.profiles.rpc.CLionProfilesRemoteApi
import com.intellij.clion.profiles.rpc.WarningMessageDto.Companion.toDto
import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend side of [CLionProfilesRemoteApi]: the project's applicable groups, sent again when they change. They are
 * collected again at once after a selection or a change of the project's run configurations, and at least every
 * [REFRESH_INTERVAL_MS] for changes of the groups' own (profiles created, removed or renamed).
 */
internal class CLionProfilesRemoteApiImpl : CLionProfilesRemoteApi {
  override suspend fun applicableGroups(projectId: ProjectId): Flow<List<CLionProfileGroupDto>> {
    val project = projectId.findProjectOrNull() ?: return emptyFlow()
    val changes = changes(project)
    return flow {
      while (true) {
        val seen = changes.value
        emit(collectGroups(project))
        withTimeoutOrNull(REFRESH_INTERVAL_MS) { changes.first { it != seen } }
      }
    }.distinctUntilChanged()
  }

  override suspend fun selectProfile(projectId: ProjectId, groupId: String, profileId: String) {
    val project = projectId.findProjectOrNull() ?: return
    val runConfiguration = RunManager.getInstance(project).selectedConfiguration?.configuration
    val group = getApplicableCLionProfileGroups(project, runConfiguration).find { it.id == groupId } ?: return
    group.setSelectedProfile(profileId, project)
    changes(project).value++
  }

  private fun collectGroups(project: Project): List<CLionProfileGroupDto> {
    val runConfiguration = RunManager.getInstance(project).selectedConfiguration?.configuration
    return getApplicableCLionProfileGroups(project, runConfiguration).map { group ->
      CLionProfileGroupDto(group.id, group.name, group.getProfiles(runConfiguration, project).map { it.toDto() },
                           group.getSelectedProfile(project)?.toDto(), group.configurableId)
    }
  }

  private fun CLionProfile.toDto(): CLionProfileDto = CLionProfileDto(id, name, warning?.toDto(), inlineActionIds.toList())

  private companion object {
    private const val REFRESH_INTERVAL_MS = 1000L
    private val changeCounters = ConcurrentHashMap<Project, MutableStateFlow<Long>>()

    fun changes(project: Project): MutableStateFlow<Long> = changeCounters.computeIfAbsent(project) {
      val counter = MutableStateFlow(0L)
      Disposer.register(project, Disposable { changeCounters.remove(project) })
      project.messageBus.connect(project).subscribe(RunManagerListener.TOPIC, object : RunManagerListener {
        override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) { counter.value++ }
        override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) { counter.value++ }
        override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings, existingId: String?) { counter.value++ }
        override fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) { counter.value++ }
      })
      counter
    }
  }
}
