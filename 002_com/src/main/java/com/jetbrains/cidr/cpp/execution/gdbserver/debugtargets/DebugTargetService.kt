/*
 * Keeps the project's debug targets, persisting their parameters and the selected target id
 * through the IDE's component state with split storage. The persisted DebugTargetsState is the
 * source of truth, and updateTargets rebuilds debugTargets from it with the native target first.
 * That rebuild runs at construction and whenever state is loaded or replaced. Each change bumps a
 * modification counter and publishes synchronously on changesTopic. The selected id is resolved
 * against the current list on every read, so an id that no longer matches any target yields the
 * native target.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.RunManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.Strings
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import kotlinx.coroutines.CoroutineScope

@State(name = "DebugServers", storages = [Storage(value = "debugServers", stateSplitter = DebugTargetsStateSplitter::class)])
@Service(Service.Level.PROJECT)
class DebugTargetService(private val project: Project, val coroutineScope: CoroutineScope) : PersistentStateComponentWithModificationTracker<DebugTargetsState>, Disposable {
  /**
   * Within this class every notification passes restartRequired as false.
   */
  @Deprecated("This method does not notify of Debug Profile changes.",
              ReplaceWith("CidrDebugProfileListener", "com.intellij.cidr.debugger.profiles.CidrDebugProfileListener"))
  interface DebugTargetsChangeTopic {
    fun debugServersChanged(restartRequired: Boolean)
  }

  companion object {
    val changesTopic: Topic<DebugTargetsChangeTopic> = Topic(DebugTargetsChangeTopic::class.java)
  }

  override fun dispose() = Unit

  /**
   * Holds NativeDebugTarget first, then one GenericDebugTarget per saved parameter set in saved
   * order; it is reassigned as a whole, never edited in place.
   */
  var debugTargets = listOf<DebugTarget>()
    private set

  /**
   * Returns individually saved debug profiles.
   *
   * @deprecated This method does not return parameters from debug profiles.
   * Use [com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getDebugTargetParameters] instead:
   * ```
   * project.getDebugTargetParameters()
   * ```
   * @see com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getDebugTargetParameters
   */
  @Deprecated("This method does not return parameters from debug profiles.", ReplaceWith("project.getDebugTargetParameters()", "com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getDebugTargetParameters"))
  val debugTargetsParameters: Collection<DebugTargetParameters>
    get() = myState.targets

  /**
   * Bumped by each stateChanged call; the platform compares it to decide whether state must be
   * saved, and loadState does not change it.
   */
  private var modificationTracker: Long = 0
  private var myState = DebugTargetsState()

  /**
   * Must stay below myState's declaration because initializers run in source order; until state is
   * loaded, debugTargets holds only the native target.
   */
  init {
    updateTargets()
  }

  override fun getStateModificationCount(): Long = modificationTracker

  override fun getState(): DebugTargetsState = myState

  /**
   * Replaces state and rebuilds targets without bumping the counter or notifying listeners.
   */
  override fun loadState(state: DebugTargetsState) {
    myState = state
    updateTargets()
  }

  /**
   * The counter is bumped before publishing, so a listener that asks for the modification count
   * already sees the new value.
   */
  private fun stateChanged(restartRequired: Boolean) {
    modificationTracker++
    project.messageBus.syncPublisher(changesTopic)
      .debugServersChanged(restartRequired)
  }

  private fun updateTargets() {
    debugTargets = arrayListOf<DebugTarget>(NativeDebugTarget)
    debugTargets += myState.targets.map { GenericDebugTarget(project, it) }
  }

  /**
   * False when the run manager has not been created yet, since getInstanceIfCreated does not
   * create it, or when nothing is selected or the selection is not a CLionRunConfiguration.
   */
  fun targetsEnabledAndAvailable(): Boolean =
    RunManager.getInstanceIfCreated(project)?.selectedConfiguration?.configuration is CLionRunConfiguration<*, *>

  fun debugTargetsUpdated(updatedList: List<DebugTargetParameters>, newSelectedId: String?) {
    // debugTargets is rebuilt before listeners are notified, so a synchronous listener sees the
    // new list.
    state!!.targets = updatedList
    updateTargets()
    stateChanged(false)
    // A null id selects the native target; because the setter notifies only on a real change,
    // listeners get one or two notifications per call.
    setSelectedDebugTargetId(newSelectedId ?: NativeDebugTarget.id)
  }

  /**
   * Strings.nullize maps an empty id to null, so an empty or missing id both resolve to the native
   * target.
   */
  private fun getSelectedDebugTargetId(): String {
    return Strings.nullize(myState.selectedId) ?: NativeDebugTarget.id
  }

  /**
   * Skips the update when the id is unchanged, which avoids a needless save and notification; the
   * id is not checked against existing targets.
   */
  private fun setSelectedDebugTargetId(value: String) {
    if (myState.selectedId != value) {
      myState.selectedId = value
      stateChanged(false)
    }
  }

  /**
   * Returns currently selected debug target.
   *
   * @deprecated This method does not take debug profiles into account.
   * Use [CidrDebugProfileManager.getCurrentDebugProfile] instead:
   * ```
   * CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)
   * ```
   * @see com.intellij.cidr.debugger.profiles.CidrDebugProfileManager.getCurrentDebugProfile
   */
  @Deprecated("This method does not take debug profiles into account.",
              ReplaceWith("CidrDebugProfileManager.getInstance().getCurrentDebugProfile(project)",
                          "com.intellij.cidr.debugger.profiles.CidrDebugProfileManager"))
  var selectedDebugTarget: DebugTarget
    get() {
      // For example, if selectedId names a target that has since been removed, this returns
      // NativeDebugTarget while the stored id stays as it was.
      return debugTargets.firstOrNull { it.id == getSelectedDebugTargetId() } ?: NativeDebugTarget
    }
    set(value) {
      setSelectedDebugTargetId(value.id)
    }

}
