package com.intellij.database.statistic

import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EventFields

private val GROUP: EventLogGroup = EventLogGroup("db.connections", 10)
/**
 * Anonymized field, so the raw unique id of the data source is not sent as written.
 */
internal val DATA_SOURCE_ID = EventFields.AnonymizedField("data_source_id")
val CLOUD_CONNECTION_ID = EventFields.AnonymizedField("cloud_connection_id")
internal val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")

internal val ERROR_CODE = EventFields.Int("error_code")
/**
 * Only accepts five characters from digits, capital letters and spaces, for example "08001".
 */
internal val SQL_STATE = EventFields.StringValidatedByInlineRegexp("sql_state", "[0-9A-Z ]{5}")

internal val CONNECTION_SUCCESS_EVENT = GROUP.registerVarargEvent(
  "connection.succeeded", DATA_SOURCE_ID, DBMS, EventFields.Version)
internal val CONNECTION_FAILED_EVENT = GROUP.registerVarargEvent(
  "connection.failed", DATA_SOURCE_ID, DBMS, EventFields.Version, ERROR_CODE, SQL_STATE)

/**
 * Marks whether the connection test ended in failure.
 */
internal val FAILED = BooleanEventField("failed")

internal val TEST_CONNECTION_EVENT = GROUP.registerVarargEvent(
  "connection.test.started", DATA_SOURCE_ID, DBMS, EventFields.Version)

/**
 * Carries no DBMS or version; those are on the matching start event.
 */
internal val TEST_CONNECTION_COMPLETE_EVENT = GROUP.registerVarargEvent(
  "connection.test.completed", DATA_SOURCE_ID, FAILED)

internal val TYPE = EventFields.Enum<ModificationType>("type")
internal val DATA_SOURCE_MODIFIED_EVENT = GROUP.registerVarargEvent(
  "data.source.modified", DATA_SOURCE_ID, TYPE, CLOUD_CONNECTION_ID)

/**
 * The id comes from the connection point's data source, so every connection point of one data
 * source reports the same id.
 */
internal fun DatabaseConnectionPoint.toDataSourceId(): String {
  return dataSource.uniqueId
}
