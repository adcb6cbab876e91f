/*
 * Stores per-project west profiles keyed by profile name and persists them through the platform's
 * state component mechanism. Every change goes through updateState, which queues a transform
 * function on a channel. A single collector started in the constructor applies the transforms one
 * by one and tells listeners on the message bus when the profile map changes. The top-level
 * helpers then look up the active profile and turn its build directory into an absolute path.
 */
package com.intellij.clion.west.settings

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.activeWestProfileName
import com.intellij.execution.ExecutionException
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

@com.intellij.openapi.components.State(
  name = "WestSettings",
)
@Service(Service.Level.PROJECT)
class WestSettings(
  private val project: Project,
  private val coroutineScope: CoroutineScope
) : PersistentStateComponent<WestSettings.State> {

  companion object {
    internal const val DEFAULT_WEST_EXECUTABLE = "west"
    internal const val DEFAULT_BUILD_DIR_NAME = "build"

    fun getInstance(project: Project): WestSettings = project.service()
    suspend fun getInstanceAsync(project: Project): WestSettings =
      (project as ComponentManagerEx).getServiceAsync(WestSettings::class.java)

    /**
     * The toolchain found by name, or the default one, gives the host OS; Windows yields
     * "west.exe", while any other OS or a missing toolchain yields "west".
     */
    internal fun getDefaultWestExecutableByToolchainName(name: String?) =
      when (CPPToolchains.getInstance().getToolchainByNameOrDefault(name)?.let(::CPPEnvironment)?.hostMachine?.os) {
        OS.Windows -> "${DEFAULT_WEST_EXECUTABLE}.exe"
        else -> DEFAULT_WEST_EXECUTABLE
      }
  }

  interface Listener {
    /**
     * The empty default body lets implementors override only the callbacks they need.
     */
    fun profilesChanged(old: Map<String, WestProfile>, new: Map<String, WestProfile>) {}

    companion object {
      @Topic.ProjectLevel
      val TOPIC = Topic.create("WestSettings topic", Listener::class.java)
    }
  }

  /**
   * With no capacity given, this is a rendezvous channel, so each send waits until the collector
   * takes the transform.
   */
  private val stateChannel = Channel<(State) -> State>()

  init {
    // State transformations are applied one at a time in the order they were sent
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      stateChannel.receiveAsFlow().collect { mutation ->
        val oldState = state
        val newState = mutation(oldState)

        // Listeners are called synchronously before the assignment below, so getState still
        // returns the old state while they run.
        val publisher = project.messageBus.syncPublisher(Listener.TOPIC)
        if (oldState.westProfiles != newState.westProfiles) {
          publisher.profilesChanged(oldState.westProfiles, newState.westProfiles)
        }

        state = newState
      }
    }
  }

  /**
   * The caller returns without waiting for the transform to be applied.
   */
  fun updateState(transform: State.() -> State) {
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      stateChannel.send(transform)
    }
  }

  /**
   * Volatile lets readers on other threads see the latest state assigned by the collector.
   */
  @Volatile
  private var state = State()

  fun updateWestProfile(profileName: String, transform: WestProfile.() -> WestProfile) = updateState {
    val currentProfile = westProfiles[profileName] ?: WestProfile()
    val newProfile = currentProfile.transform()
    // If a stored profile did not change, the same state is returned and no event fires; a missing
    // profile is still stored even when it equals the default.
    if (newProfile == currentProfile && westProfiles.containsKey(profileName)) {
      this
    } else {
      // A fresh map is built, so the old state's map stays intact for the listener comparison.
      copy(westProfiles = (westProfiles + (profileName to newProfile)).toMutableMap())
    }
  }

  /**
   * An unknown name gives a default profile without storing it.
   */
  fun westProfileFor(profileName: String): WestProfile =
    state.westProfiles[profileName] ?: WestProfile()

  override fun getState() = state

  /**
   * Loaded state bypasses the channel, so listeners are not notified.
   */
  override fun loadState(state: State) {
    this.state = state
  }

  @Serializable
  data class State(
    var westProfiles: MutableMap<String, WestProfile> = mutableMapOf()
  )
}

@Throws(ExecutionException::class)
fun Project.activeWestProfile(): WestProfile {
  val activeWestProfileName = activeWestProfileName() ?: throw ExecutionException(
    CLionWestBundle.message("west.profile.should.be.created")
  )
  val westSettings = WestSettings.getInstance(this)
  return westSettings.westProfileFor(activeWestProfileName)
}

@Throws(ExecutionException::class)
fun Project.calculateWestBuildDirPath(): String {
  val buildDirName = activeWestProfile().buildDir
  val workspace = CMakeWorkspace.getInstance(this)
  // Path.resolve returns buildDir itself when it is absolute; otherwise, for example, "build" is
  // placed under the project path.
  val buildDir = workspace.projectPath.resolve(buildDirName)
  return buildDir.toAbsolutePath().toString()
}
