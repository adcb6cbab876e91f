package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup

/**
 * The group is identified by its id and version.
 * Shared event group that ImportActivity also uses to register its activities.
 */
internal val GROUP: EventLogGroup = EventLogGroup("db.sessions", 2)
