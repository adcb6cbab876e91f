/*
 * Tracks each database introspection session as a structured IDE activity and, when it ends,
 * reports one event with the DBMS, version, outcome, schema and object counts, and per-level
 * timing totals. logStarted must run before logFinished for the same session. The map from session
 * to activity is the shared state between them, and logFinished removes the entry, so a session is
 * reported at most once. On finish, the registered stats providers first write their own data into
 * the activity inside a non-cancelable section. A failure there is only logged as a warning, so
 * the main event is still sent.
 */
package com.intellij.database.statistic

import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.introspection.DBIntrospectorStatsProvider
import com.intellij.database.introspection.DatabaseIntrospectionSession
import com.intellij.database.introspection.DatabaseModelLoader
import com.intellij.database.introspection.IntrospectionDatabaseMetricKey
import com.intellij.database.introspection.IntrospectionLevelMetricKey
import com.intellij.database.introspection.IntrospectionServerMetricKey
import com.intellij.database.model.properties.Level
import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.util.containers.CollectionFactory
import java.util.concurrent.ConcurrentMap

object DbFusIntrospectionCollector : CounterUsagesCollector() {
  /**
   * Each registered stats provider registers its events in the shared group when this object
   * initializes; forEachExtensionSafe keeps one failing provider from stopping the rest.
   */
  init {
    DBIntrospectorStatsProvider.EP_NAME.forEachExtensionSafe {
      it.registerEvents()
    }
  }

  private val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")
  private val RESULT = EventFields.Enum<DatabaseModelLoader.FinishedState>("result")
  private val TOTAL_SCHEMAS = EventFields.LogarithmicInt("total_schemas")
  private val VISIBLE_SCHEMAS = EventFields.LogarithmicInt("visible_schemas")
  private val TOTAL_OBJECTS = EventFields.LogarithmicInt("total_objects")
  private val L1_DUR = EventFields.Long("level_1_duration_ms")
  private val L2_DUR = EventFields.Long("level_2_duration_ms")
  private val L3_DUR = EventFields.Long("level_3_duration_ms")
  private val AUX_DUR = EventFields.Long("auxiliary_duration_ms")

  /**
   * The keys are held weakly, so a session that starts but never finishes does not pin its
   * activity in memory.
   */
  private val activities: ConcurrentMap<DatabaseIntrospectionSession, StructuredIdeActivity> = CollectionFactory.createConcurrentWeakMap()

  /**
   * The group is shared with the stats providers, so their events and this activity are logged
   * into the same group.
   */
  override fun getGroup(): EventLogGroup = DBIntrospectorStatsProvider.GROUP

  fun logStarted(session: DatabaseIntrospectionSession) {
    // Starting again for the same session replaces the earlier activity, and its timing restarts.
    activities[session] = INTROSPECTION_ACTIVITY.started(session.getProject())
  }

  internal fun logFinished(session: DatabaseIntrospectionSession, result: DatabaseModelLoader.FinishedState) {
    // If no start was recorded, or the session was already finished, nothing is reported.
    val activity = activities.remove(session) ?: return
    val introspector = session.introspector
    try {
      // The provider data goes into the activity before it finishes, and the non-cancelable
      // section stops a cancelled introspection from interrupting that write.
      CoreProgressManager.getInstance().executeNonCancelableSection { logIntrospectorSettings(activity, introspector) }
    }
    catch (th: Throwable) {
      logger<DbFusIntrospectionCollector>().warn(th)
    }
    val domain = session.loaderContext.dataSource
    val objects = DbFusIntrospectionLogger.ObjectCounts.countObjects(domain)
    val metrics = introspector.metrics
    // Adds up the recorded time of every metric whose key is a level key for L1, comparing levels
    // by identity; for example, two L1 metrics with sums 120 and 30 give 150.
    val l1duration = metrics.asSequence().filter { val key = it.key; key is IntrospectionLevelMetricKey && key.level === Level.L1 }.sumOf { it.sum }
    val l2duration = metrics.asSequence().filter { val key = it.key; key is IntrospectionLevelMetricKey && key.level === Level.L2 }.sumOf { it.sum }
    val l3duration = metrics.asSequence().filter { val key = it.key; key is IntrospectionLevelMetricKey && key.level === Level.L3 }.sumOf { it.sum }
    // Metrics keyed by database or by server count as auxiliary time and are not part of any level
    // total.
    val auxDuration = metrics.asSequence().filter { it.key is IntrospectionDatabaseMetricKey || it.key is IntrospectionServerMetricKey }.sumOf { it.sum }
    activity.finished {
      val loaderContext = session.loaderContext
      // durations are reported only when non-zero
      listOfNotNull(
        DBMS.with(loaderContext.dbms),
        EventFields.Version.with(loaderContext.dataSource.version.toString()),
        RESULT.with(result),
        TOTAL_SCHEMAS.with(objects.schemas),
        VISIBLE_SCHEMAS.with(objects.visibleSchemas),
        TOTAL_OBJECTS.with(objects.total),
        L1_DUR.with(l1duration).takeIf { l1duration > 0 },
        L2_DUR.with(l2duration).takeIf { l2duration > 0 },
        L3_DUR.with(l3duration).takeIf { l3duration > 0 },
        AUX_DUR.with(auxDuration).takeIf { auxDuration > 0 }
      )
    }
  }

  private fun logIntrospectorSettings(activity: StructuredIdeActivity, introspector: DBIntrospector) =
    DBIntrospectorStatsProvider.EP_NAME.getExtensionList().forEach {
      it.logStatistics(activity, introspector)
    }

  /**
   * Declares the activity with no start fields, and lists as finish fields exactly the fields that
   * logFinished passes when the activity finishes.
   */
  private val INTROSPECTION_ACTIVITY: IdeActivityDefinition = DBIntrospectorStatsProvider.GROUP.registerIdeActivity(
    "introspection", arrayOf(),
    arrayOf(DBMS, EventFields.Version, RESULT, TOTAL_SCHEMAS, VISIBLE_SCHEMAS, TOTAL_OBJECTS, L1_DUR, L2_DUR, L3_DUR, AUX_DUR)
  )
}
