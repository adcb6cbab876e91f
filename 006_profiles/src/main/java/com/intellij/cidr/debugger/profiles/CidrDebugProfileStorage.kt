/*
 * Application-level service that presents one merged list of debug profiles drawn from three
 * stores: the per-project private store, the per-project shared store and the application-wide
 * store. Reads take copies of all three under the read lock, so callers can change the result
 * without touching stored state. Writes run under the write lock and then publish
 * `debugProfilesChanged` on a message bus, after the lock has been released. `getDebugProfiles`
 * tags each profile with `scope` and `share` according to its source store, and
 * `saveDebugProfiles` relies on those same tags to route each profile back to its store.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

@Service(Service.Level.APP)
class CidrDebugProfileStorage {
  companion object {
    @JvmStatic
    fun getInstance(): CidrDebugProfileStorage = service()
  }

  /**
   * Guards reading and writing of the project, shared project and application profile states.
   */
  private val myLock = ReentrantReadWriteLock()

  /**
   * A null project yields empty private and shared lists, so only application profiles come back.
   * The merged order is project private, then IDE, then project shared.
   */
  fun getDebugProfiles(project: Project?): CidrDebugProfilesState {
    val result = CidrDebugProfilesState()
    // The destructuring order must match the list order below. Copying inside the lock gives one
    // consistent snapshot of all three stores.
    val (projectState, sharedState, appState) = myLock.read {
      listOf(project?.let { CidrProjectDebugProfileStorage.getInstance(it).state.copy() } ?: CidrDebugProfilesState(),
             project?.let { CidrProjectSharedDebugProfileStorage.getInstance(it).state.copy() } ?: CidrDebugProfilesState(),
             CidrAppDebugProfileStorage.getInstance().state.copy())
    }
    // Tags are overwritten on the copies, because the store a profile came from decides its scope
    // and share flag, whatever the stored values were.
    projectState.debugProfiles.forEach {
      it.scope = CidrDebugProfileScope.PROJECT
      it.share = false
      result.debugProfiles.add(it)
    }
    appState.debugProfiles.forEach {
      it.scope = CidrDebugProfileScope.IDE
      it.share = false
      result.debugProfiles.add(it)
    }
    sharedState.debugProfiles.forEach {
      it.scope = CidrDebugProfileScope.PROJECT
      it.share = true
      result.debugProfiles.add(it)
    }
    return result
  }

  /**
   * Each target store is replaced wholesale, so any profile missing from `state` is deleted from
   * its store. A profile whose scope is neither PROJECT nor IDE is not saved anywhere.
   */
  fun saveDebugProfiles(project: Project?, state: CidrDebugProfilesState) {
    val projectState = state.filter { it.scope == CidrDebugProfileScope.PROJECT && !it.share }
    val projectSharedState = state.filter { it.scope == CidrDebugProfileScope.PROJECT && it.share }
    // The `share` flag is ignored for IDE profiles; every one of them goes to the application
    // store.
    val appState = state.filter { it.scope == CidrDebugProfileScope.IDE }
    myLock.write {
      // Without a project, the project parts of `state` are dropped, but the application store is
      // still replaced.
      if (project != null) {
        CidrProjectDebugProfileStorage.getInstance(project).state.apply(projectState)
        CidrProjectSharedDebugProfileStorage.getInstance(project).state.apply(projectSharedState)
      }
      CidrAppDebugProfileStorage.getInstance().state.apply(appState)
    }
    application.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).debugProfilesChanged()
  }

  fun createApplicationDebugProfile(desiredName: String,
                                    debugProfileType: String,
                                    settings: BaseState): CidrDebugProfileSettings {
    val newSettings = myLock.write {
      val appState = CidrAppDebugProfileStorage.getInstance().state
      // The name is adjusted to be unique within the application store only.
      appState.createProfile(desiredName, debugProfileType, serializeState(settings))
    }
    application.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).debugProfilesChanged()
    return newSettings
  }

  fun createProjectDebugProfile(project: Project,
                                share: Boolean,
                                desiredName: String,
                                debugProfileType: String,
                                settings: BaseState): CidrDebugProfileSettings {
    // `share` selects the shared or the private project store, and uniqueness is checked only
    // within that store.
    val newSettings = myLock.write {
      val projectState = if (share) {
        CidrProjectSharedDebugProfileStorage.getInstance(project).state
      }
      else {
        CidrProjectDebugProfileStorage.getInstance(project).state
      }
      projectState.createProfile(desiredName, debugProfileType, serializeState(settings))
    }
    // This publishes on the project's bus, whereas the application operations publish on the
    // application bus.
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).debugProfilesChanged()
    return newSettings
  }

  fun deleteApplicationDebugProfile(debugProfileId: String) {
    myLock.write {
      CidrAppDebugProfileStorage.getInstance().state.deleteProfile(debugProfileId)
    }
    application.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).debugProfilesChanged()
  }

  /**
   * The caller does not say which project store holds the id, so it is removed from both; a
   * missing id is a no-op apart from the count increment.
   */
  fun deleteProjectDebugProfile(project: Project, debugProfileId: String) {
    myLock.write {
      CidrProjectDebugProfileStorage.getInstance(project).state.deleteProfile(debugProfileId)
      CidrProjectSharedDebugProfileStorage.getInstance(project).state.deleteProfile(debugProfileId)
    }
    project.messageBus.syncPublisher(CidrDebugProfileListener.TOPIC).debugProfilesChanged()
  }
}
