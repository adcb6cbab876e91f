/*
 * Forwards the model loader's start and finish notifications to the introspection collector, and
 * computes the schema and object counts that the collector reports when a session finishes.
 */
package com.intellij.database.statistic

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DatabaseIntrospectionSession
import com.intellij.database.introspection.DatabaseModelLoader
import com.intellij.database.model.DasModel
import com.intellij.database.model.basic.BasicNamespaceOwner
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.util.DbImplUtil

class DbFusIntrospectionLogger : DatabaseModelLoader.Listener {
  override fun started(session: DatabaseIntrospectionSession) {
    DbFusIntrospectionCollector.logStarted(session)
  }
  override fun finished(session: DatabaseIntrospectionSession, result: DatabaseModelLoader.FinishedState) {
    DbFusIntrospectionCollector.logFinished(session, result)
  }

  data class ObjectCounts(val schemas: Int, val visibleSchemas: Int, val total: Int) {
    companion object {
      /**
       * Counts the schemas reachable through namespace owners, how many of them the data source's
       * schema mapping marks as introspected, and the visible objects within the introspection
       * scope; for example, three schemas with one introspected give schemas 3 and visibleSchemas
       * 1.
       */
      fun countObjects(ds: LocalDataSource,
                       model: DasModel = ds.model): ObjectCounts {
        var schemas = 0
        var visibleSchemas = 0
        // descend only through namespace owners to reach the schemas
        for (schema in model.traverser().expand { n -> n is BasicNamespaceOwner }.filter(BasicSchema::class.java)) {
          schemas++
          if (ds.schemaMapping.isIntrospected(schema)) visibleSchemas++
        }
        // Uses a separate traversal of the whole model that is filtered by the introspection
        // scope, so this count does not depend on the schema loop above.
        val total = DbImplUtil.traverseVisibleObjects(model.traverser(), ds.introspectionScope).count()

        return ObjectCounts(schemas, visibleSchemas, total)
      }
    }
  }
}
