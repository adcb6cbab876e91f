package com.intellij.database.introspection

import com.intellij.database.model.properties.Level

/** The time one introspection took, summed by what it was spent on (a level of detail, a database, the server). */
class DBIntrospector {
  private val sums = LinkedHashMap<Any, Long>()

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
