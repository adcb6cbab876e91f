/*
 * Logs an event whenever an object applied in the data sources and drivers dialog carries a
 * non-blank comment. The config editor listener hands each applied object to a helper, which picks
 * out the object's comment, identifier and kind by its runtime type. The helper returns null for
 * unsupported objects. For supported ones, the listener checks the comment and logs the event
 * against its project, recording only the id and kind, never the comment text.
 */
package com.intellij.database.statistic

import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.dataSource.DatabaseDriverImpl
import com.intellij.database.dataSource.DdlMapping
import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object DataSourcesAndDriversUIFusLogger : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("db.data_sources_and_drivers.dialog", 1)

  private enum class ObjectType {
    DATA_SOURCE, DDL_DATA_SOURCE, DRIVER, CLOUD_CONNECTION, DDL_MAPPING
  }

  /**
   * The object's id is logged anonymized; the type field distinguishes ids of different object
   * kinds.
   */
  private val OBJECT_ID = EventFields.AnonymizedField("object_id")
  private val OBJECT_TYPE = EventFields.Enum<ObjectType>("type")

  private val COMMENT_IS_NOT_EMPTY_EVENT = GROUP.registerVarargEvent("comment.is.not.empty",
                                                                     OBJECT_ID, OBJECT_TYPE)

  override fun getGroup(): EventLogGroup = GROUP

  // Returns the comment, the identifier and the kind of the edited object, or null for unsupported objects
  private fun getCommentAndIdentity(target: Any): Triple<String?, String, ObjectType>? = when (target) {
    is DbDataSource -> when {
      // Local lookup is tried first, so a source for which both lookups succeed counts as
      // DATA_SOURCE. A source matching neither is not reported.
      DbImplUtilCore.getMaybeLocalDataSource(target) != null -> Triple(target.comment, target.uniqueId, ObjectType.DATA_SOURCE)
      DbImplUtilCore.getMaybeSqlDataSource(target) != null -> Triple(target.comment, target.uniqueId, ObjectType.DDL_DATA_SOURCE)
      else -> null
    }
    is DatabaseDriverImpl -> Triple(target.comment, target.id, ObjectType.DRIVER)
    is CloudConnectionData -> Triple(target.comment, target.id, ObjectType.CLOUD_CONNECTION)
    is DdlMapping -> Triple(target.comment, target.uniqueId, ObjectType.DDL_MAPPING)
    else -> null
  }

  /**
   * The project is passed to the log call so the event is attributed to it.
   */
  class ConfigEditor(val project: Project) : DatabaseConfigEditor.Listener {
    override fun applied(target: Any, isNew: Boolean): Unit {
      // Unsupported objects end the call here; isNew is ignored, so new and existing objects are
      // treated alike.
      val (comment, id, type) = getCommentAndIdentity(target) ?: return
      // Null, empty and whitespace-only comments produce no event.
      if (!comment.isNullOrBlank()) {
        COMMENT_IS_NOT_EMPTY_EVENT.log(project,
                                       OBJECT_ID.with(id),
                                       OBJECT_TYPE.with(type))
      }
    }
  }
}
