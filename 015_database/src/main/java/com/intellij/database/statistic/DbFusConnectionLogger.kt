/*
 * Turns database connection and data source callbacks into usage events in the db.connections
 * group. Four nested listener classes receive callbacks from the connection manager, the
 * test-connection manager, the data source config dialog and the data source manager, and each
 * hands off to one of the object's logging functions. Every event is keyed by the data source's
 * anonymized unique id, and most also carry its DBMS and version. Failures add the SQL error code
 * and a five-character SQL state, while cancellations are dropped.
 */
package com.intellij.database.statistic

import com.intellij.database.dataSource.CloudDataSourceInfo
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager
import com.intellij.database.model.RawDataSource
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.intellij.util.ExceptionUtil
import java.sql.SQLException
import java.util.Locale

private val GROUP: EventLogGroup = EventLogGroup("db.connections", 10)
internal val DATA_SOURCE_ID = EventFields.AnonymizedField("data_source_id")
val CLOUD_CONNECTION_ID = EventFields.AnonymizedField("cloud_connection_id")
internal val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")

internal val ERROR_CODE = EventFields.Int("error_code")
/**
 * A reported state must be exactly five digits, upper-case Latin letters or spaces;
 * cleanupErrorState shapes every value to fit before it is logged.
 */
internal val SQL_STATE = EventFields.StringValidatedByInlineRegexp("sql_state", "[0-9A-Z ]{5}")

internal val CONNECTION_SUCCESS_EVENT = GROUP.registerVarargEvent(
  "connection.succeeded", DATA_SOURCE_ID, DBMS, EventFields.Version)
/**
 * Besides the success event's fields, a failure carries the driver error code and the SQL state.
 */
internal val CONNECTION_FAILED_EVENT = GROUP.registerVarargEvent(
  "connection.failed", DATA_SOURCE_ID, DBMS, EventFields.Version, ERROR_CODE, SQL_STATE)

internal val FAILED = BooleanEventField("failed")

internal val TEST_CONNECTION_EVENT = GROUP.registerVarargEvent(
  "connection.test.started", DATA_SOURCE_ID, DBMS, EventFields.Version)

/**
 * Completion carries only the id and a failed flag, so DBMS and version are recorded only on the
 * start event.
 */
internal val TEST_CONNECTION_COMPLETE_EVENT = GROUP.registerVarargEvent(
  "connection.test.completed", DATA_SOURCE_ID, FAILED)

internal val TYPE = EventFields.Enum<ModificationType>("type")
/**
 * Logged for creation, removal and dialog edits of local data sources; the cloud connection id is
 * anonymized like the data source id.
 */
internal val DATA_SOURCE_MODIFIED_EVENT = GROUP.registerVarargEvent(
  "data.source.modified", DATA_SOURCE_ID, TYPE, CLOUD_CONNECTION_ID)

internal fun DatabaseConnectionPoint.toDataSourceId(): String {
  return dataSource.uniqueId
}

object DbFusConnectionLogger : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Called by Connect when a connection is added; unlike the other logging functions it is public.
   */
  fun connectionSuccessful(project: Project, connectionPoint: DatabaseConnectionPoint) {
    CONNECTION_SUCCESS_EVENT.log(
      project,
      DATA_SOURCE_ID.with(connectionPoint.toDataSourceId()),
      DBMS.with(connectionPoint.dbms),
      EventFields.Version.with(connectionPoint.dataSource.version.toString())
    )
  }

  private fun connectionFailed(
    project: Project,
    connectionPoint: DatabaseConnectionPoint,
    sqlException: SQLException?
  ) {
    // Without an SQLException the code is -1 and the state is blank: an empty string pads to five
    // spaces, which still matches the SQL_STATE pattern.
    CONNECTION_FAILED_EVENT.log(
      project,
      DATA_SOURCE_ID.with(connectionPoint.toDataSourceId()),
      DBMS.with(connectionPoint.dbms),
      EventFields.Version.with(connectionPoint.dataSource.version.toString()),
      ERROR_CODE.with(if (sqlException != null) sqlException.errorCode else -1),
      SQL_STATE.with(cleanupErrorState(sqlException?.sqlState ?: ""))
    )
  }

  private fun testConnectionFinished(
    project: Project,
    connectionPoint: DatabaseConnectionPoint,
    th: Throwable?
  ) {
    // FAILED is true exactly when the listener passed a throwable.
    TEST_CONNECTION_COMPLETE_EVENT.log(
      project,
      DATA_SOURCE_ID.with(connectionPoint.toDataSourceId()),
      FAILED.with(th != null)
    )
  }

  private fun testConnectionStarted(project: Project, connectionPoint: DatabaseConnectionPoint) {
    TEST_CONNECTION_EVENT.log(
      project,
      DATA_SOURCE_ID.with(connectionPoint.toDataSourceId()),
      DBMS.with(connectionPoint.dbms),
      EventFields.Version.with(connectionPoint.dataSource.version.toString())
    )
  }

  private fun dataSourceModified(project: Project, dataSource: LocalDataSource, modificationType: ModificationType) {
    DATA_SOURCE_MODIFIED_EVENT.log(
      project,
      DATA_SOURCE_ID.with(dataSource.toDataSourceId()),
      TYPE.with(modificationType),
      CLOUD_CONNECTION_ID.with(CloudDataSourceInfo.getCloudInfo(dataSource)?.connectionDataId ?: "")
    )
  }

  // Normalizes an SQL state to exactly five upper-case alphanumeric characters
  private fun cleanupErrorState(errorState: String): String {
    // Upper-cases, turns any character outside 0-9, A-Z and space into a space, then left-pads to
    // five, so 08s01 becomes 08S01 and 42-1 becomes " 42 1".
    val cleaned = errorState
      .uppercase(Locale.ENGLISH)
      .replace("[^0-9A-Z ]".toRegex(), " ")
      .padStart(5, ' ')
    // Longer states are cut to their first five characters, so HY000x becomes HY000.
    if (cleaned.length > 5) {
      return cleaned.substring(0, 5)
    }
    return cleaned
  }

  /**
   * Reports edits to an existing data source made in the config dialog; new targets, targets that
   * are not a DbDataSource and those without a local data source are skipped.
   */
  class ConfigEditor : DatabaseConfigEditor.Listener {
    override fun applied(target: Any, isNew: Boolean) {
      if (isNew) {
        return
      }
      val dbDataSource = target as? DbDataSource ?: return
      val dataSource = DbImplUtil.getMaybeLocalDataSource(dbDataSource) ?: return
      dataSourceModified(dbDataSource.project, dataSource, ModificationType.MODIFIED_IN_DIALOG)
    }
  }

  class Connect : DatabaseConnectionManager.Listener {
    /**
     * Only additions are logged, as successful connections; removed connections produce no event.
     */
    override fun connectionChanged(connection: DatabaseConnection, added: Boolean) {
      if (added) {
        connectionSuccessful(connection.configuration.project, connection.connectionPoint)
      }
    }

    override fun connectionFailed(project: Project, connectionPoint: DatabaseConnectionPoint, th: Throwable) {
      // Cancelled connection attempts are not counted as failures.
      if (AsyncUtil.isCancellation(th)) {
        return
      }
      (ExceptionUtil.findCause(th, SQLException::class.java) as? SQLException)
        .let { sqlException -> DbFusConnectionLogger.connectionFailed(project, connectionPoint, sqlException) }
    }
  }

  class TestConnection : DataSourceTestConnectionManager.Listener {
    override fun started(project: Project, connectionPoint: DatabaseConnectionPoint) {
      testConnectionStarted(project, connectionPoint)
    }

    override fun finished(
      project: Project,
      connectionPoint: DatabaseConnectionPoint,
      result: DataSourceTestConnectionManager.TestConnectionResult?,
      th: Throwable?
    ) {
      testConnectionFinished(project, connectionPoint, th)
    }
  }

  /**
   * Bound to the project it reports for; only LocalDataSource instances are logged, as CREATED on
   * add and REMOVED on removal.
   */
  class Storage(val project: Project) : DataSourceManager.Listener {
    override fun <T : RawDataSource?> dataSourceAdded(manager: DataSourceManager<T>, dataSource: T) {
      if (dataSource !is LocalDataSource) return
      dataSourceModified(project, dataSource, ModificationType.CREATED)
    }

    override fun <T : RawDataSource?> dataSourceRemoved(
      manager: DataSourceManager<T>,
      dataSource: T
    ) {
      if (dataSource !is LocalDataSource) return
      dataSourceModified(project, dataSource, ModificationType.REMOVED)
    }
  }
}
