/*
 * Reports model loading as structured IDE activities: all data sources loading at the same time
 * share one parent "loading" activity per project, or per application when the project is null,
 * and each data source gets its own child activity. Call logStarted before logFinished or
 * logFailed for the same data source. Each of those finishes the child with its result fields,
 * then releases one reference to the parent. The parent finishes when its reference count drops to
 * zero.
 */
package com.intellij.database.statistic

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasModel
import com.intellij.database.model.serialization.ModelImporter
import com.intellij.database.util.AsyncUtil
import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.AnonymizedEventField
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.util.containers.CollectionFactory
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicInteger

object DbFusModelLoadingCollector : CounterUsagesCollector() {
  private val activities: ConcurrentMap<ComponentManager, LoadingActivity> = CollectionFactory.createConcurrentWeakMap()
  private val dataSourceActivities: ConcurrentMap<LocalDataSource, StructuredIdeActivity> = CollectionFactory.createConcurrentWeakMap()

  override fun getGroup() = GROUP

  private enum class LoadingResult {
    FAST, FAST_FAILED_TO_SLOW, SLOW, CANCELLED, FAILED;

    /**
     * The receiver constant is not used, and the result depends only on the two flags:
     * loadedFast=true gives FAST whatever triedFast is, and triedFast=true with loadedFast=false
     * gives FAST_FAILED_TO_SLOW.
     */
    fun from(triedFast: Boolean, loadedFast: Boolean) =
      if (loadedFast) FAST
      else if (triedFast) FAST_FAILED_TO_SLOW
      else SLOW
  }

  // Shared per project (or application) loading activity, finished when the last reference is released
  private class LoadingActivity(project: Project?) {
    val activity = LOADING_ACTIVITY.started(project)
    private val refCount = AtomicInteger(0)

    fun ref() {
      refCount.incrementAndGet()
    }

    /**
     * Returns true only when this call brings the count to zero, finishing the shared activity at
     * that point so the caller can drop its map entry.
     */
    fun deref(): Boolean {
      return if (refCount.decrementAndGet() == 0) {
        activity.finished()
        true
      }
      else false
    }
  }

  fun loading(project: Project?): StructuredIdeActivity {
    val key: ComponentManager = project ?: ApplicationManager.getApplication()
    // The first caller for a key starts the parent activity, and later callers reuse it, each
    // adding one reference.
    val activity = activities.getOrPut(key) { LoadingActivity(project) }
    activity.ref()
    return activity.activity
  }

  fun finishedLoading(project: Project?) {
    val key: ComponentManager = project ?: ApplicationManager.getApplication()
    activities[key]?.let {
      // Removing the entry at zero means the next loading call for this key starts a fresh parent
      // activity.
      if (it.deref()) activities.remove(key)
    }
  }

  fun logStarted(project: Project?, dataSource: LocalDataSource) {
    // Starting the child takes a reference on the parent through loading, and an existing entry
    // for the same data source is replaced.
    dataSourceActivities[dataSource] = LOADING_DATA_SOURCE_ACTIVITY.startedWithParent(project, loading(project))
  }

  fun logFinished(project: Project?, dataSource: LocalDataSource, model: DasModel, importer: ModelImporter) {
    // The field lambda runs only if a child activity was recorded for this data source, so objects
    // are counted only then.
    dataSourceActivities.remove(dataSource)?.finished {
      val objects = DbFusIntrospectionLogger.ObjectCounts.countObjects(dataSource, model)
      listOf(
        DATA_SOURCE_ID with dataSource.uniqueId,
        DBMS with dataSource.dbms,
        EventFields.Version with dataSource.version.toString(),
        LOADING_RESULT with LoadingResult.FAST.from(importer.triedLoadFast, importer.loadedFast),
        WAS_MIGRATED with importer.wasMigrated,
        TOTAL_SCHEMAS with objects.schemas,
        VISIBLE_SCHEMAS with objects.visibleSchemas,
        TOTAL_OBJECTS with objects.total
      )
    }
    // Releases the parent reference taken in logStarted.
    finishedLoading(project)
  }

  fun logFailed(project: Project?, dataSource: LocalDataSource, th: Throwable?) {
    // AsyncUtil.isCancellation on th decides whether the result is CANCELLED or FAILED, and no
    // object counts are sent.
    dataSourceActivities.remove(dataSource)?.finished {
      listOf(
        DATA_SOURCE_ID with dataSource.uniqueId,
        DBMS with dataSource.dbms,
        EventFields.Version with dataSource.version.toString(),
        LOADING_RESULT with if (AsyncUtil.isCancellation(th)) LoadingResult.CANCELLED else LoadingResult.FAILED
      )
    }
    finishedLoading(project)
  }

  private val GROUP = EventLogGroup("db.model.loading", 11)
  private val DATA_SOURCE_ID = AnonymizedEventField("data_source_id")
  private val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")
  private val LOADING_RESULT = EventFields.Enum<LoadingResult>("loading_result")
  private val WAS_MIGRATED = EventFields.Boolean("was_migrated")
  private val TOTAL_SCHEMAS = EventFields.LogarithmicInt("total_schemas")
  private val VISIBLE_SCHEMAS = EventFields.LogarithmicInt("visible_schemas")
  private val TOTAL_OBJECTS = EventFields.LogarithmicInt("total_objects")

  /**
   * Declared after the fields because object properties initialize top to bottom, and the child
   * definition below refers to this one as its parent.
   */
  private val LOADING_ACTIVITY: IdeActivityDefinition = GROUP.registerIdeActivity("loading", arrayOf(), arrayOf(), null, false)
  private val LOADING_DATA_SOURCE_ACTIVITY: IdeActivityDefinition = GROUP.registerIdeActivity(
    "loading_data_source",
    arrayOf(),
    arrayOf<EventField<*>>(DATA_SOURCE_ID, DBMS, EventFields.Version, LOADING_RESULT, TOTAL_SCHEMAS, VISIBLE_SCHEMAS, TOTAL_OBJECTS, WAS_MIGRATED),
    LOADING_ACTIVITY,
    true
  )
}
