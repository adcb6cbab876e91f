package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup

/**
 * The group is identified by its id and version.
 */
private val GROUP: EventLogGroup = EventLogGroup("db.sessions", 2)
