// Stand-in for the host platform.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

/** A named field of a usage event. */
abstract class EventField<T> protected constructor(private val fieldName: String?) {
  /** The field's name; a subclass made without one gives its own. */
  open val name: String
    get() = fieldName ?: throw IllegalStateException("${javaClass.name} has no name")

  open fun addData(data: MutableMap<String, Any?>, value: T) {
    addData(FeatureUsageData(data), value)
  }

  /** Records the value into the event's data (the name and the value as it is). */
  open fun addData(data: FeatureUsageData, value: T) {
    data.data[name] = value
  }

  infix fun with(value: T): EventPair<T> = EventPair(this, value)
}
