/*
 * Application-level service that hands out debug profiles built from entries read from
 * CidrDebugProfileStorage, and tracks each project's current profile through
 * CidrCurrentDebugProfileService. The read and current-profile methods first check a registry
 * flag. When the flag is off, they return an empty list or null, or do nothing. The create and
 * delete methods skip that check and pass straight to storage.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.containers.addIfNotNull
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@Service(Service.Level.APP)
public class CidrDebugProfileManager {

  public companion object {
    private const val NOTIFICATION_GROUP_ID = "CidrDebugProfiles"

    @JvmStatic
    public fun getInstance(): CidrDebugProfileManager = service()

    @JvmStatic
    public fun getNotificationGroup(): NotificationGroup =
      NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP_ID)
  }

  /**
   * Reads the storage state for the project and keeps each entry that buildDebugProfile turns into
   * a profile. Entries that build to null are dropped, so the result can be shorter than the
   * stored list. getApplicationDebugProfiles passes null for project.
   */
  public fun getDebugProfiles(project: Project?): List<CidrDebugProfile<*>> {
    if (!isEnabled()) return emptyList()
    val state = CidrDebugProfileStorage.getInstance().getDebugProfiles(project)
    return buildList {
      for (persistedDebugProfile in state.debugProfiles) {
        addIfNotNull(buildDebugProfile(persistedDebugProfile))
      }
    }
  }

  public fun getApplicationDebugProfiles(): List<CidrDebugProfile<*>> = getDebugProfiles(null)

  public fun getProjectDebugProfiles(project: Project, shared: Boolean? = null): List<CidrDebugProfile<*>> {
    if (!isEnabled()) return emptyList()
    val state = CidrDebugProfileStorage.getInstance().getDebugProfiles(project)
    // Keeps only PROJECT-scope entries. A null shared keeps both shared and unshared ones; shared
    // = false keeps only entries whose share is false.
    val projectProfiles = state.debugProfiles.filter {
      it.scope == CidrDebugProfileScope.PROJECT && (shared == null || it.share == shared)
    }
    return buildList {
      for (persistedDebugProfile in projectProfiles) {
        addIfNotNull(buildDebugProfile(persistedDebugProfile))
      }
    }
  }

  public fun getCurrentDebugProfile(project: Project): CidrDebugProfile<*>? {
    if (!isEnabled()) return null
    val allDebugProfiles = getDebugProfiles(project)
    val currentDebugProfileId = CidrCurrentDebugProfileService.getInstance(project).currentDebugProfileId
    // Remembering the fallback makes later calls return the same profile even if the list order
    // changes. With no profiles, nothing is stored and null is returned.
    if (currentDebugProfileId == null) {
      // No current debug profile is set, fall back to the first one and remember it
      val defaultDebugProfile = allDebugProfiles.firstOrNull()
      if (defaultDebugProfile != null) {
        CidrCurrentDebugProfileService.getInstance(project).setCurrentDebugProfileId(defaultDebugProfile.id)
      }
      return defaultDebugProfile
    }
    // A stored id that no longer matches any built profile, for example after deletion, yields
    // null rather than falling back to the first profile.
    return allDebugProfiles.find { it.id == currentDebugProfileId }
  }

  /**
   * The id is stored without checking that a profile with it exists. An unknown id makes
   * getCurrentDebugProfile return null.
   */
  public fun setCurrentDebugProfile(project: Project, debugProfileId: String) {
    if (!isEnabled()) return
    CidrCurrentDebugProfileService.getInstance(project).setCurrentDebugProfileId(debugProfileId)
  }

  @ApiStatus.Internal
  public fun isEnabled(): Boolean {
    // Registry flag that gates every read and current-profile method above.
    return Registry.`is`("cidr.debugger.enableDebugProfiles")
  }

  // lower-level APIs

  public fun createApplicationDebugProfile(desiredName: String, debugProfileType: String, settings: BaseState): String =
    CidrDebugProfileStorage.getInstance().createApplicationDebugProfile(desiredName, debugProfileType, settings).id
      ?: throw IllegalArgumentException("Newly created profile id is missing") // id shouldn't be null

  /**
   * Not gated by isEnabled. Returns the storage-assigned id, and a null id is turned into
   * IllegalArgumentException instead of being returned.
   */
  public fun createProjectDebugProfile(project: Project, share: Boolean, desiredName: String, debugProfileType: String, settings: BaseState): String =
    CidrDebugProfileStorage.getInstance().createProjectDebugProfile(project, share, desiredName, debugProfileType, settings).id
      ?: throw IllegalArgumentException("Newly created profile id is missing") // id shouldn't be null

  public fun deleteApplicationDebugProfile(debugProfileId: String) {
    return CidrDebugProfileStorage.getInstance().deleteApplicationDebugProfile(debugProfileId)
  }

  public fun deleteProjectDebugProfile(project: Project, debugProfileId: String) {
    return CidrDebugProfileStorage.getInstance().deleteProjectDebugProfile(project, debugProfileId)
  }
}
