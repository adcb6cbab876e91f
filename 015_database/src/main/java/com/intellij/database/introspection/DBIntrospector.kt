package com.intellij.database.introspection

import com.intellij.database.dataSource.DatabaseConnectionCore
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.Level

/**
 * An introspector of a data source, attached to one of its connections, with the time an introspection took, summed by what it
 * was spent on (a level of detail, a database, the server).
 */
open class DBIntrospector {
  private val sums = LinkedHashMap<Any, Long>()

  open fun attachToDB(connection: DatabaseConnectionCore) {}

  open fun detachFromDB() {}

  /** What the introspector reads of the elements from the server now, for a diagnostic; null when it reads nothing. */
  open fun collectDiagnosticInfo(elements: Set<BasicElement>): String? = null

  val metrics: List<IntrospectionMetric>
    @Synchronized get() = sums.map { IntrospectionMetric(it.key, it.value) }

  @Synchronized
  fun addMetric(key: Any, millis: Long) {
    sums.merge(key, millis, Long::plus)
  }
}

class IntrospectionMetric(val key: Any, val sum: Long)

/** Time spent reading objects at a level of detail. */
data class IntrospectionLevelMetricKey(val level: Level)

/** Time spent on one database apart from its objects. */
data class IntrospectionDatabaseMetricKey(val database: String)

/** Time spent on the server as a whole (connecting). */
data class IntrospectionServerMetricKey(val name: String)
