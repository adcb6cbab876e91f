package com.intellij.database.introspection

/** Which databases a brief introspection visits: all of them, or those of the data source's scope. */
sealed class DatabaseVisitPolicy {
  object Everything : DatabaseVisitPolicy()
  object ByIntrospectionScope : DatabaseVisitPolicy()
}
