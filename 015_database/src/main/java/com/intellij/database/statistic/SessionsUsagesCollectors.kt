package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup

/**
 * The group is identified by its id and version.
 * Shared with SwitchSessionUsagesCollector.
 */
internal val SESSIONS_GROUP: EventLogGroup = EventLogGroup("db.sessions", 2)
