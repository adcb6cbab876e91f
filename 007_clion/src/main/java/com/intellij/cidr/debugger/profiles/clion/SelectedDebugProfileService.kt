/*
 * Remembers which debug profile was chosen for each combination of the selected run configuration
 * and the profiles selected in the other applicable profile groups, and persists that memory in
 * the local workspace file. A stamp built from the current selection is the cache key. Reads fall
 * back to the last explicitly chosen id and record it under the new stamp, while writes update
 * both the cache and that last id. Every change bumps the modification counter and notifies the
 * debug-profile listener topic. Saving drops entries whose profile, run configuration or group
 * layout no longer exists.
 */
package com.intellij.cidr.debugger.profiles.clion

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.profiles.getApplicableCLionProfileGroups
import com.intellij.cidr.debugger.profiles.CidrCurrentDebugProfileService
import com.intellij.cidr.debugger.profiles.CidrDebugProfileListener
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

@State(name = "SelectedDebugProfileService", storages = [Storage(StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.LOCAL)])
@VisibleForTesting
class SelectedDebugProfileService(private val project: Project) : CidrCurrentDebugProfileService,
  PersistentStateComponentWithModificationTracker<SelectedDebugProfileService.State> {
  /**
   * Keys are stamps as built by getCurrentStamp. A null id is never stored, because putOrRemove
   * deletes the key instead.
   */
  private val cache = ConcurrentHashMap<Map<String, String>, String>() // stamp to selected profile id
  private val modificationCount = AtomicLong(0)
  /**
   * Set only by setCurrentDebugProfileId, and used as the default for stamps not yet in the cache.
   */
  private val lastSelectedProfileId = AtomicReference<String?>(null)

  @Serializable
  class State(val profileIdByStamp: List<Pair<Map<String, String>, String>>, val modificationCount: Long)

  // groups except debug profiles itself
  private fun getOtherApplicableGroups(runConfiguration: RunConfiguration): List<CLionProfileGroup> =
    getApplicableCLionProfileGroups(project, runConfiguration).filter { it.id != "cidr-debug-profiles" }

  /**
   * Example: configuration uid "a" with group "g" selecting profile "p" yields
   * {RUN_CONFIGURATION_ID: "a", "g": "p"}. Groups with no selected profile are left out, and
   * having no selected configuration yields an empty map.
   */
  private fun getCurrentStamp(): Map<String, String> {
    val stamp = mutableMapOf<String, String>()
    val settings = RunManager.getInstance(project).selectedConfiguration ?: return emptyMap()
    val runConfiguration = settings.configuration
    stamp[RUN_CONFIGURATION_ID] = settings.uniqueID
    getOtherApplicableGroups(runConfiguration).forEach { group ->
      val profile: CLionProfile = group.getSelectedProfile(project) ?: return@forEach
      stamp[group.id] = profile.id
    }
    return stamp
  }

  override val currentDebugProfileId: String? get() {
    val stamp = getCurrentStamp()
    var profileId = cache[stamp]
    if (profileId != null) return profileId

    // On a cache miss the last chosen id is copied under this stamp, or the stamp is removed if
    // that id is null. So even this getter counts as a state change and fires the listener.
    profileId = lastSelectedProfileId.get()
    cache.putOrRemove(stamp, profileId)
    modificationCount.incrementAndGet()
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).selectedDebugProfileChanged()
    return profileId
  }

  override fun setCurrentDebugProfileId(id: String?) {
    val stamp = getCurrentStamp()
    cache.putOrRemove(stamp, id)
    lastSelectedProfileId.set(id)
    modificationCount.incrementAndGet()
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).selectedDebugProfileChanged()
  }

  override fun getState(): State {
    return State(getFilteredCache().map { it.key to it.value }, modificationCount.get())
  }

  /**
   * This function removes useless elements of cache, that will never be accessed.
   */
  private fun getFilteredCache(): Map<Map<String, String>, String> {
    val allProfiles = CidrDebugProfileManager.getInstance().getDebugProfiles(project).mapTo(HashSet()) { it.id }
    val cachedRunConfigurationIds = cache.keys.mapTo(HashSet()) { it[RUN_CONFIGURATION_ID] }
    val actualGroupsByRunConfigurations = RunManager.getInstance(project).allSettings
      .filter { cachedRunConfigurationIds.contains(it.uniqueID) }
      .associate { it.uniqueID to getApplicableGroupProfileIds(it.configuration) }
    // An entry survives only if its profile still exists, its run configuration still exists, and
    // its stamp names exactly the currently applicable groups, each with a profile that group
    // still offers.
    return cache.filter { (stamp, profileId) ->
      if (profileId !in allProfiles) return@filter false
      val runConfigurationId = stamp[RUN_CONFIGURATION_ID]
      val actualGroups = actualGroupsByRunConfigurations[runConfigurationId] ?: return@filter false
      val stampGroupIds = stamp.keys - RUN_CONFIGURATION_ID
      if (actualGroups.keys != stampGroupIds) return@filter false
      return@filter actualGroups.all { (groupId, profileIds) ->
        stamp[groupId] in profileIds
      }
    }
  }

  private fun getApplicableGroupProfileIds(runConfiguration: RunConfiguration): Map<String, List<String>> =
    getOtherApplicableGroups(runConfiguration).associateBy({ it.id }) {
      it.getProfiles(runConfiguration, project).map { it.id }
    }

  /**
   * Replaces the cache wholesale and restores the saved counter. lastSelectedProfileId is not
   * persisted and keeps its current value.
   */
  override fun loadState(state: State) {
    this.cache.clear()
    this.cache.putAll(state.profileIdByStamp)
    this.modificationCount.set(state.modificationCount)
  }

  override fun getStateModificationCount(): Long = modificationCount.get()

  /**
   * Only the cache is emptied, and lastSelectedProfileId keeps its value.
   */
  override fun clearState() {
    cache.clear()
    modificationCount.incrementAndGet()
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).selectedDebugProfileChanged()
  }
}
