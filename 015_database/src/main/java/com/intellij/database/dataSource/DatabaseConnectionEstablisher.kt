package com.intellij.database.dataSource

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.run.ConsoleRunConfiguration
import java.util.Properties

/** Prepares the connections of data sources. */
object DatabaseConnectionEstablisher {
  /** The connection the configuration would make to the data source: its user and stored password as the properties. */
  @JvmStatic
  fun createProtoConnection(configuration: ConsoleRunConfiguration, dataSource: LocalDataSource, target: Any?): DatabaseConnectionInterceptor.ProtoConnection {
    val properties = Properties()
    dataSource.username?.let { properties.setProperty("user", it) }
    DatabaseCredentials.getInstance().loadPassword(dataSource)?.let { properties.setProperty("password", it.toString()) }
    return DatabaseConnectionInterceptor.ProtoConnection(configuration, dataSource, properties)
  }
}
