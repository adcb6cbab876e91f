/*
 * Keeps the CMake flavor chosen for a project and persists its id in the workspace file. The
 * flavor is resolved lazily: a stored id is looked up among known flavors first, and otherwise the
 * first applicable provider picks one. initService resolves it from a coroutine, while the getter
 * falls back to blocking resolution. Detection and changes are reported to the usage collector.
 */
package com.jetbrains.cidr.cpp.cmake.flavor

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.jetbrains.cidr.CidrProjectApplicationVersion
import com.jetbrains.cidr.cpp.cmake.flavor.plain.CMakePlainProjectFlavor

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "CMakeProjectFlavorService", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class CMakeProjectFlavorService(private val project: Project) : SimplePersistentStateComponent<CMakeProjectFlavorService.State>(State()) {

  class State : BaseState() {
    var flavorId by string()
  }

  /**
   * Null until resolved by initService, the getter, or noStateLoaded for the default project.
   */
  @Volatile
  private var cmakeFlavor: CMakeFlavor? = null

  suspend fun initService() {
    cmakeFlavor = getFlavorFromState() ?: getFlavorFromProviders()
  }

  private fun initServiceBlocking() {
    cmakeFlavor = getFlavorFromState() ?: runBlockingCancellable { getFlavorFromProviders() }
  }

  private fun getFlavorFromState(): CMakeFlavor? {
    return state.flavorId?.let { findFlavor(it) }
  }

  private suspend fun getFlavorFromProviders(): CMakeFlavor {
    // Extension order decides which flavor is used: the first applicable provider wins, its id is
    // stored, and a detection event is logged. If none applies, error throws
    // IllegalStateException.
    return CMakeFlavorProvider.EP_NAME.extensionList.firstOrNull { it.isApplicable(project) }?.flavor?.also { flavor ->
      state.flavorId = flavor.uniqueId
      CMakeFlavorTypeCollector.logFlavorDetected(project, flavor)
    } ?: error("At least one flavor provider should be applicable")
  }

  var flavor: CMakeFlavor
    @Synchronized
    get() {
      // This is the lazy path for callers that never ran initService, and it blocks the calling
      // thread while providers are queried.
      if (cmakeFlavor == null) {
        initServiceBlocking()
      }
      return cmakeFlavor ?: error("Flavor must be present")
    }
    set(flavor) {
      // Assigning the current flavor again returns early, so the state is not rewritten and no
      // duplicate change event is logged.
      if (cmakeFlavor == flavor) return
      cmakeFlavor = flavor
      state.flavorId = flavor.uniqueId
      CMakeFlavorTypeCollector.logFlavorChanged(project, flavor)
    }

  override fun noStateLoaded() {
    super.noStateLoaded()
    // The default project gets the plain flavor in memory only; its id is not written to state.
    if (project.isDefault) {
      cmakeFlavor = CMakePlainProjectFlavor.INSTANCE
    }
    else {
      // Projects created before this version keep the plain CMake flavor
      val isNewVersion = CidrProjectApplicationVersion
        .getInstance(project)
        .isProjectCreatedAfterVersion(WEST_PLUGIN_RELEASE_VERSION)
      // Newer projects store nothing here, so the first access to the flavor asks the providers.
      if (!isNewVersion) {
        CMakeFlavorTypeCollector.logFlavorDetected(project, CMakePlainProjectFlavor.INSTANCE)
        state.flavorId = CMakePlainProjectFlavor.INSTANCE.uniqueId
      }
    }
  }

  companion object {
    private val WEST_PLUGIN_RELEASE_VERSION: Version = Version(2024, 2, -1)
    private val LOG = logger<CMakeProjectFlavorService>()

    @JvmStatic
    fun getInstance(project: Project): CMakeProjectFlavorService = project.service()

    suspend fun getInstanceAsync(project: Project): CMakeProjectFlavorService {
      return (project as ComponentManagerEx).getServiceAsync(CMakeProjectFlavorService::class.java)
    }

    /**
     * An unknown stored id yields null with a warning, so callers fall back to the providers,
     * which then overwrite the stored id.
     */
    private fun findFlavor(flavorId: String): CMakeFlavor? {
      return CMakeFlavorProvider.flavors.find {
        it.uniqueId == flavorId
      }.also {
        if (it == null) LOG.warn("Unknown flavor id $flavorId")
      }
    }
  }
}
