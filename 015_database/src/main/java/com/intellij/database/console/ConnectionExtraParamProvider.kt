package com.intellij.database.console

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Key

/**
 * A parameter of a connection's session (e.g. a session setting of a DBMS) that the console keeps: read from the
 * connection when it opens, set again on a new connection of the same DBMS, and read again after statements that may
 * have changed it. Registered by the DBMS support as `com.intellij.database.connectionExtraParamProvider`.
 */
interface ConnectionExtraParamProvider<T : Any> {
  /** The key the parameter's value is kept under. */
  val providerKey: Key<T>

  fun isSuitable(dbms: Dbms): Boolean

  /** The parameter's current value on the connection, or null when it has none. */
  fun getParam(connection: DatabaseConnection): T?

  /** Sets the parameter on the connection; false when the connection did not take it. */
  fun setParam(connection: DatabaseConnection, param: T): Boolean

  /** Whether statements of a finished request may have changed the parameter. */
  fun isToUpdateAfterRequest(statements: List<String>): Boolean

  companion object {
    private val EP_NAME = ExtensionPointName.create<ConnectionExtraParamProvider<*>>("com.intellij.database.connectionExtraParamProvider")

    @JvmStatic
    fun getSuitableProvidersByDbms(dbms: Dbms): List<ConnectionExtraParamProvider<*>> = EP_NAME.extensionList.filter { it.isSuitable(dbms) }
  }
}
