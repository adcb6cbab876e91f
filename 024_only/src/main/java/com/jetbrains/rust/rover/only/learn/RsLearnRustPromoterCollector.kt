/*
 * Defines a usage-statistics counter group with two events, promoter shown and promoter button
 * clicked, which callers log through the public event fields.
 */
package com.jetbrains.rust.rover.only.learn

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object RsLearnRustPromoterCollector : CounterUsagesCollector() {

    /**
     * Kotlin initializes object properties in declaration order, so this group must stay above the
     * events that register on it.
     */
    private val GROUP: EventLogGroup = EventLogGroup("learn.rust.promoter", 1)

    override fun getGroup(): EventLogGroup = GROUP

    val promoterShownEvent = GROUP.registerEvent("promoter.shown")
    val promoterButtonClicked = GROUP.registerEvent("promoter.button.clicked")
}
