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

  /** The connection the configuration would make with the connection settings (of a data source or one of its session templates). */
  @JvmStatic
  fun createProtoConnection(configuration: ConsoleRunConfiguration, config: DatabaseConnectionConfig, target: Any?): DatabaseConnectionInterceptor.ProtoConnection =
    createProtoConnection(configuration, config.dataSource, target)
}
