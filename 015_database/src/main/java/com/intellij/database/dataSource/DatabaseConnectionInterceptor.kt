package com.intellij.database.dataSource

import com.intellij.database.run.ConsoleRunConfiguration
import java.util.Properties

/** Sees a connection before it is made and may change how it is made (its properties); false stops it. */
interface DatabaseConnectionInterceptor {
  /** A connection about to be made: for the run configuration, to the data source, with the properties (user, password). */
  class ProtoConnection(val runConfiguration: ConsoleRunConfiguration, val connectionPoint: LocalDataSource, val connectionProperties: Properties)

  suspend fun interceptConnection(proto: ProtoConnection, silent: Boolean): Boolean
}
