package com.intellij.database.introspection

import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.extensions.ExtensionPointName

/** Adds an introspector's own settings to the introspection events (extension point com.intellij.database.introspectorStatsProvider). */
interface DBIntrospectorStatsProvider {
  fun registerEvents()

  fun logStatistics(activity: StructuredIdeActivity, introspector: DBIntrospector)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DBIntrospectorStatsProvider> = ExtensionPointName.create("com.intellij.database.introspectorStatsProvider")

    @JvmField
    val GROUP: EventLogGroup = EventLogGroup("db.introspection", 1)
  }
}
