package com.intellij.database.statistic

import com.intellij.database.explorer.structure.DvViewOption
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.database.view.DatabaseViewOptions
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import kotlin.jvm.JvmStatic

/**
 * Holds the fields and events shared by the state and event collectors, so both report the same
 * set of options under the same names.
 */
object DatabaseExplorerOptionsCollectors {
  val STATE_GROUP = EventLogGroup("db.explorer.options.state", 1)
  val EVENT_GROUP = EventLogGroup("db.explorer.options.event", 1)

  // Internal options and the data source grouping option are not reported
  private val REPORTED_OPTIONS = DvViewOptions.allOptions.filter { !it.isInternal && it != DvViewOptions.groupDataSourcesOption }
  /**
   * One boolean field per reported option, named after the option; the map keys also decide which
   * options may be logged.
   */
  private val OPTION_FIELDS = REPORTED_OPTIONS.associateWith { EventFields.Boolean(it.name) }

  /**
   * The allowed values are exactly the reported option names, so a name outside that list does not
   * pass as a valid value.
   */
  private val OPTION_NAME_FIELD = EventFields.String("name", REPORTED_OPTIONS.map { it.name })
  private val OPTION_VALUE_FIELD = EventFields.Boolean("value")
  private val HIDDEN_KINDS_COUNT_FIELD = EventFields.RoundedInt("count")

  private val STATE_EVENT = STATE_GROUP.registerVarargEvent("options", *OPTION_FIELDS.values.toTypedArray())
  private val HIDDEN_KINDS_STATE_EVENT = STATE_GROUP.registerEvent("hiddenKinds", HIDDEN_KINDS_COUNT_FIELD)

  private val OPTION_CHANGED_EVENT = EVENT_GROUP.registerEvent("option.changed", OPTION_NAME_FIELD, OPTION_VALUE_FIELD)
  private val HIDDEN_KINDS_CHANGED_EVENT = EVENT_GROUP.registerEvent("hiddenKinds.changed", HIDDEN_KINDS_COUNT_FIELD)

  @JvmStatic
  fun logOptionToggled(option: DvViewOption, newValue: Boolean) {
    // Options outside the reported set, such as internal ones or data source grouping, are dropped
    // without logging.
    if (!OPTION_FIELDS.containsKey(option)) return
    OPTION_CHANGED_EVENT.log(option.name, newValue)
  }

  @JvmStatic
  fun logHiddenKindsChanged(newCount: Int) {
    HIDDEN_KINDS_CHANGED_EVENT.log(newCount)
  }

  /**
   * Produces one event with every reported option's current value and one with the number of
   * hidden kinds; an empty hiddenKinds gives zero. The option-to-field map decides which options
   * appear in the state event, so internal options are left out here too.
   */
  internal fun stateMetrics(options: DatabaseViewOptions): Set<MetricEvent> {
    return setOf(
      STATE_EVENT.metric(OPTION_FIELDS.map { (option, field) -> field.with(options[option]) }),
      HIDDEN_KINDS_STATE_EVENT.metric(options.hiddenKinds.size)
    )
  }
}
