/*
 * Records, in the connection's extra properties, the simple class name of the JDBC helper for a
 * driver's forced DBMS.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.remote.jdbc.helpers.JdbcSettings
import com.intellij.database.util.DbImplUtilCore

class ForcedDbmsConnectionInterceptor : DatabaseConnectionInterceptor {
  override suspend fun interceptConnection(proto: DatabaseConnectionInterceptor.ProtoConnection, silent: Boolean): Boolean {
    // With no driver or no forced DBMS, returns false and leaves the properties untouched.
    val dbms = proto.connectionPoint.databaseDriver?.forcedDbms ?: return false
    JdbcSettings.FORCED_JDBC_HELPER.put(proto.extraProperties, DbImplUtilCore.getJdbcHelper(dbms).javaClass.simpleName)
    return true
  }
}
