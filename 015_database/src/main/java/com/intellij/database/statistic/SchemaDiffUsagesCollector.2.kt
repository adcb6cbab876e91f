package com.intellij.database.statistic

import com.intellij.database.psi.DbDataSource
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.sql.database.SqlDataSource

object SchemaDiffUsagesCollector : CounterUsagesCollector() {
  override fun getGroup() = GROUP

  /**
   * DDL marks a source whose delegate is an SqlDataSource; all others are REGULAR.
   */
  private enum class DsType {
    REGULAR,
    DDL
  }

  /**
   * The second argument is the group version.
   */
  private val GROUP = EventLogGroup("db.schema.diff", 2)
  private val SCHEMA_DIFF_USAGE_EVENT =
    GROUP.registerEvent("used", EventFields.Enum<DsType>("origin_type"),
                        EventFields.Enum<DsType>("target_type"))

  @JvmStatic
  fun log(origin: DbDataSource, target: DbDataSource) {
    // Logs one event with the types of both sides of the diff.
    return SCHEMA_DIFF_USAGE_EVENT.log(log_type(origin), log_type(target))
  }

  private fun log_type(origin: DbDataSource) = if (origin.delegateDataSource is SqlDataSource) DsType.DDL else DsType.REGULAR
}
