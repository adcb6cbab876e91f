package com.intellij.database.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup

/**
 * Event group for import statistics, at version 13.
 */
private val IMPORT_GROUP: EventLogGroup = EventLogGroup("db.import", 13)
