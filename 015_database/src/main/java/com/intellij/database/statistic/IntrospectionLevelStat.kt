/*
 * Converts a local data source's introspection level into a statistics value.
 */
package com.intellij.database.statistic

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.model.properties.Level

enum class IntrospectionLevelStat {
  Auto,
  Level1,
  Level2,
  Level3;

  companion object {
    @JvmStatic
    fun getIntrospectionLevelStat(dataSource: LocalDataSource): IntrospectionLevelStat? =
      when (dataSource.introspectionLevel) {
        // With no explicit level, Auto is reported only when the DBMS supports multilevel
        // introspection; otherwise the result is null.
        null -> dataSource.dbms.takeIf { DBIntrospectorFeatures.supportsMultilevelIntrospection(it) }?.let { Auto }
        Level.L1 -> Level1
        Level.L2 -> Level2
        Level.L3 -> Level3
      }
  }
}
