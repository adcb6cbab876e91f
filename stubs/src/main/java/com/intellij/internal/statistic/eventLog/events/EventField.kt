// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

/** A named field of a usage event. */
abstract class EventField<T> protected constructor(val name: String) {
  open fun addData(data: MutableMap<String, Any?>, value: T) {
    addData(FeatureUsageData(data), value)
  }

  /** Records the value into the event's data (the name and the value as it is). */
  open fun addData(data: FeatureUsageData, value: T) {
    data.data[name] = value
  }

  infix fun with(value: T): EventPair<T> = EventPair(this, value)
}
