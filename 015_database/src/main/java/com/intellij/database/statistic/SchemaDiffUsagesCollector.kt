/*
 * Logs one event each time a schema diff is used, recording the kind of the origin and of the
 * target data source as a pair.
 */
package com.intellij.database.statistic

import com.intellij.database.psi.DbDataSource
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.sql.database.SqlDataSource
import kotlin.jvm.JvmStatic

object SchemaDiffUsagesCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("db.schema.diff", 2)

  override fun getGroup(): EventLogGroup = GROUP

  private enum class DsType { REGULAR, DDL }

  @JvmStatic fun log(origin: DbDataSource, target: DbDataSource) {
    SCHEMA_DIFF_USAGE_EVENT.log(origin.logType, target.logType)
  }

  /**
   * A source whose delegate is an SqlDataSource counts as DDL, and any other source counts as
   * REGULAR.
   */
  private val DbDataSource.logType get() = if (delegateDataSource is SqlDataSource) DsType.DDL else DsType.REGULAR

  private val SCHEMA_DIFF_USAGE_EVENT = GROUP.registerEvent(
    "used",
    EventFields.Enum<DsType>("origin_type"),
    EventFields.Enum<DsType>("target_type")
    )
}
