package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup

/**
 * Shared event group that ImportActivity also uses to register its activities.
 */
internal val GROUP = EventLogGroup("db.sessions", 2)
