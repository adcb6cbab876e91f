/*
 * Declares the peripheral view's usage-statistics events on one event log group, which getGroup
 * returns to the statistics framework.
 */
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object PeripheralViewUsagesCollector : CounterUsagesCollector() {
  /**
   * The second argument is the group's version number.
   */
  internal val GROUP = EventLogGroup("cidr.embedded.peripheral.view", 2)

  @JvmField
  val PERIPHERAL_VIEW_SHOWN = GROUP.registerEvent("PERIPHERAL_VIEW_SHOWN", EventFields.Int("ACTIVE_PERIPHERAL_NODES"))

  @JvmField
  val PERIPHERAL_VIEW_VALUE_WRITTEN = GROUP.registerEvent("PERIPHERAL_VIEW_VALUE_WRITTEN",
                                                          EventFields.Boolean("VALUE_CHANGED"),
                                                          EventFields.Boolean("SUCCESS"),
                                                          EventFields.Enum<PeripheralViewWriteValueType>("VALUE_TYPE"))

  enum class PeripheralViewWriteValueType { REGISTER, FIELD }

  override fun getGroup(): EventLogGroup = GROUP
}
