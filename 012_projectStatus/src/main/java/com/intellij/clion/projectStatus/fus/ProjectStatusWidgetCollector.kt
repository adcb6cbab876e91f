/*
 * Reports project status widget usage to the IntelliJ feature usage statistics log. Fix menu
 * shows, fix clicks, widget observations and state updates are logged immediately, with fix and
 * state kinds outside the allowed lists replaced by UNKNOWN. Keystrokes are counted rather than
 * logged one by one: TypingEventsListener increments a shared map keyed by (state kind, file type)
 * under that map's lock. logAggregatedProjectStatesWhenTyped then emits one event per entry and
 * empties the map. The flush runs hourly from ProjectStatusWidgetCollectorService and once more
 * when the application closes.
 */
package com.intellij.clion.projectStatus.fus

import com.intellij.clion.projectStatus.PROJECT_STATE_KIND_KEY
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.fileTypes.FileType

object ProjectStatusWidgetCollector : CounterUsagesCollector() {

  private const val GROUP_NAME = "cidr.project.status.widget"

  /**
   * All events below are registered in this group under version 5.
   */
  private val GROUP = EventLogGroup(GROUP_NAME, 5)

  private val KNOWN_PROJECT_STATE_KINDS = listOf(
    ProjectStateKinds.PROJECT_IS_CONFIGURED,
    ProjectStateKinds.PROJECT_IS_NOT_CONFIGURED,
    ProjectStateKinds.PROJECT_IS_NOT_CONFIGURED_AND_USING_C_CPP_PROPERTIES,
    ProjectStateKinds.FILE_DOESNT_BELONG_TO_PROJECT,
    ProjectStateKinds.CMAKE_NEEDS_RELOAD,
    ProjectStateKinds.NOT_ACTIVE_C_CPP_PROPERTIES,
    ProjectStateKinds.DUMB_MODE
  )

  private val KNOWN_PROJECT_FIX_KINDS = listOf(
    ProjectFixKinds.CMAKE_LOAD_PROJECT,
    ProjectFixKinds.CMAKE_SELECT_AND_LOAD_PROJECT,
    ProjectFixKinds.CMAKE_CREATE_PROJECT,
    ProjectFixKinds.CMAKE_ADD_FILE_TO_PROJECT,
    ProjectFixKinds.CMAKE_RELOAD_PROJECT,
    ProjectFixKinds.CMAKE_AUTO_RELOAD_PROJECT,
    ProjectFixKinds.C_CPP_PROPERTIES_EDIT,
    ProjectFixKinds.C_CPP_PROPERTIES_CREATE,
    ProjectFixKinds.C_CPP_PROPERTIES_CONFIGURE,
    ProjectFixKinds.SINGLE_FILE_ADD_RUN_CONFIGURATION,
    ProjectFixKinds.MESON_LOAD_PROJECT,
    ProjectFixKinds.MESON_SELECT_AND_LOAD_PROJECT,
    ProjectFixKinds.MAKEFILE_LOAD_PROJECT,
    ProjectFixKinds.MAKEFILE_SELECT_AND_LOAD_PROJECT,
    ProjectFixKinds.COMP_DB_LOAD_PROJECT,
    ProjectFixKinds.COMP_DB_SELECT_AND_LOAD_PROJECT,
    ProjectFixKinds.PLATFORMIO_LOAD_PROJECT,
    ProjectFixKinds.PLATFORMIO_SELECT_AND_LOAD_PROJECT,
    ProjectFixKinds.PLATFORMIO_RELOAD_PROJECT
  )

  private val FIX_MENU_SHOWN = GROUP.registerEvent("fix.menu.shown")

  /**
   * Field values are restricted to the listed fix kinds.
   */
  private val PROJECT_FIX_KIND_FIELD = EventFields.String("project_fix_kind", KNOWN_PROJECT_FIX_KINDS)
  private val PROJECT_FIX_CLICKED = GROUP.registerEvent("project.fix.clicked", PROJECT_FIX_KIND_FIELD)

  private val WIDGET_OBSERVED = GROUP.registerEvent("widget.observed")

  fun logFixMenuShown() {
    FIX_MENU_SHOWN.log()
  }

  /**
   * A linear search, which is fine for a list of 19 entries.
   */
  private fun checkProjectFixKind(kind: String): String {
    return if (KNOWN_PROJECT_FIX_KINDS.contains(kind)) kind else ProjectFixKinds.UNKNOWN
  }

  fun logProjectFixClicked(kind: String = ProjectFixKinds.UNKNOWN) {
    PROJECT_FIX_CLICKED.log(checkProjectFixKind(kind))
  }

  fun logWidgetObserved() {
    WIDGET_OBSERVED.log()
  }

  private val PROJECT_STATE_KIND_FIELD = EventFields.String("project_state_kind", KNOWN_PROJECT_STATE_KINDS)
  private val PROJECT_STATE_UPDATED = GROUP.registerEvent("project.state.updated", EventFields.FileType, PROJECT_STATE_KIND_FIELD)

  private fun checkProjectStateKind(kind: String): String {
    return if (KNOWN_PROJECT_STATE_KINDS.contains(kind)) kind else ProjectStateKinds.UNKNOWN
  }

  /**
   * The file type may be null, and it is passed through to the event as is.
   */
  fun logProjectStateUpdated(openedFileType: FileType?, state: String) {
    PROJECT_STATE_UPDATED.log(openedFileType, checkProjectStateKind(state))
  }

  private val AGGREGATED_PROJECT_STATE_WHEN_TYPED = GROUP.registerEvent(
    "aggregated.project.state.when.typed",
    EventFields.FileType,
    PROJECT_STATE_KIND_FIELD,
    EventFields.Int("count")
  )
  /**
   * Logged once per flush, and only if at least one new key was dropped since the previous flush.
   */
  private val TOO_MANY_EVENTS_WHEN_TYPED = GROUP.registerEvent("too.many.events.when.typed")
  // Set when a new (state, file type) pair was dropped because the aggregation map is full
  private var thresholdExceeded = false

  /**
   * This is 19 × 20 = 380 entries.
   */
  private val AGG_PSWT_THRESHOLD = KNOWN_PROJECT_FIX_KINDS.size * 20
  private val aggregatedProjectStatesWhenTyped = HashMap<Pair<String, FileType>, Int>(AGG_PSWT_THRESHOLD)

  /**
   * Holds the map's lock for the whole flush, so keystrokes cannot change the map while it is read
   * and cleared. Each (state, file type) pair yields one event carrying its count. Clearing the
   * map resets every count to zero for the next period.
   */
  fun logAggregatedProjectStatesWhenTyped() = synchronized(aggregatedProjectStatesWhenTyped) {
    if (thresholdExceeded) {
      TOO_MANY_EVENTS_WHEN_TYPED.log()
      thresholdExceeded = false
    }
    for ((key, value) in aggregatedProjectStatesWhenTyped) {
      AGGREGATED_PROJECT_STATE_WHEN_TYPED.log(key.second, key.first, value)
    }
    aggregatedProjectStatesWhenTyped.clear()
  }

  /**
   * Runs on every typed character, so it only updates an in-memory count and never logs directly.
   */
  class TypingEventsListener : AnActionListener {
    override fun beforeEditorTyping(c: Char, dataContext: DataContext) {
      // Typing outside a file, or in a file without a type, is not counted.
      val file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return
      val fileType = file.fileType ?: return
      // Uses the state last stored on the file, or UNKNOWN if none was stored.
      val projectStateKind = CommonDataKeys.VIRTUAL_FILE.getData(dataContext)?.getUserData(PROJECT_STATE_KIND_KEY) ?: ProjectStateKinds.UNKNOWN
      synchronized(aggregatedProjectStatesWhenTyped) {
        val size = aggregatedProjectStatesWhenTyped.size
        val key = Pair(projectStateKind, fileType)
        // A new key is dropped only when the map already holds more than 380 entries, so the map
        // peaks at 381. Keys already in the map keep counting.
        if (!aggregatedProjectStatesWhenTyped.containsKey(key) &&
            size > AGG_PSWT_THRESHOLD) {
          thresholdExceeded = true
        } else {
          // A key seen for the first time gets 1, and later hits add 1. For example, three
          // keystrokes in one file give 3.
          aggregatedProjectStatesWhenTyped.compute(key) { _, v ->
            v?.plus(1) ?: 1
          }
        }
      }
    }
  }

  override fun getGroup(): EventLogGroup {
    return GROUP
  }
}
