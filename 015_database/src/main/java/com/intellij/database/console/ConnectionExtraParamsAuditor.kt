/*
 * Keeps per-connection extra parameters that DBMS-specific providers read from or set on a JDBC
 * connection, and only acts while the registry flag is on. Before each statement, a newly seen
 * remote connection triggers initialisation: the provider list is reloaded for its Dbms, and
 * stored values are cleared. Those values are then either set again on the new connection or read
 * fresh from the providers. After a request, an ApplyExtraParamRequest that succeeded stores its
 * value. A console request that stops execution instead makes selected providers read their values
 * again. All values live in one synchronized holder shared by both callbacks.
 */
package com.intellij.database.console

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.DatabaseConnectionCore
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.remote.jdbc.RemoteConnection
import com.intellij.database.run.ConsoleDataRequest
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import java.lang.ref.WeakReference

class ConnectionExtraParamsAuditor: DataAuditor {
  /**
   * Held weakly so the auditor does not keep a closed connection alive; once collected, get()
   * returns null and the next non-null connection counts as new.
   */
  private var initialisedRemoteConnection: WeakReference<RemoteConnection>? = null
  private var initializedDbms: Dbms? = null
  /**
   * Filled only in beforeStatement, so performApplyExtraParam and getExtraParamsToRequest find
   * nothing until the first statement has run.
   */
  private var extraParamProviders: List<ConnectionExtraParamProvider<*>> = emptyList()
  private val extraParameters = ParametersHolder()

  fun <T: Any> getExtraParameter(key: Key<T>): T? = extraParameters.get(key)

  /**
   * The caller must submit the returned request; its processRaw records key and value in the
   * context, and requestFinished stores them.
   */
  fun <T: Any> getRequestToApplyExtraParameter(param: T, providerKey: Key<T>, owner: DataRequest.OwnerEx): DataRequest {
    return ApplyExtraParamRequest(param, providerKey, owner)
  }

  override fun beforeStatement(context: DataRequest.Context) {
    if (!Registry.`is`("database.connection.extra.params")) return

    val connection = context.connection ?: return
    val remoteConnection = connection.remoteConnection
    // Example: a reconnect yields a different RemoteConnection object, so the comparison fails and
    // initialisation runs again; further statements on the same object return here.
    val alreadyInitialised = initialisedRemoteConnection?.get() == remoteConnection

    if (alreadyInitialised) return

    val dbms = connection.dbms
    extraParamProviders = ConnectionExtraParamProvider.getSuitableProvidersByDbms(dbms)

    // Cleared first so nothing from the old connection survives; an entry reappears only if it is
    // reapplied or read again.
    val previousExtraParams = extraParameters.clearAndGetSnapshot()
    // Example: reconnecting to the same Dbms with a stored value restores that value on the new
    // connection. Switching Dbms, or having nothing stored, asks every provider instead.
    if (initializedDbms == dbms && previousExtraParams.isNotEmpty()) {
      reapplyExtraParams(connection, previousExtraParams)
    } else {
      requestParams(extraParamProviders, connection)
    }

    // Recorded last, so the early return above fires only after a complete initialisation.
    initializedDbms = dbms
    initialisedRemoteConnection = WeakReference(remoteConnection)
  }

  private fun reapplyExtraParams(
    connection: DatabaseConnection,
    previousExtraParams: Map<Key<*>, Any>,
  ) {
    for((key, value) in previousExtraParams) {
      reapplyExtraParam(connection, key, value)
    }
  }

  /**
   * A null value applies nothing, and the entry stays cleared.
   */
  private fun <T: Any> reapplyExtraParam(connection: DatabaseConnection, key: Key<T>, value: Any?) {
    performApplyExtraParam(
      connection = connection,
      param = value as? T ?: return,
      providerKey = key
    )
  }

  override fun requestFinished(context: DataRequest.Context) {
    if (!Registry.`is`("database.connection.extra.params")) return
    // A handled apply request needs no provider re-read.
    if (applyParamsFromSuccessfulRequest(context)) return

    val connection = context.connection ?: return

    val paramsToRequest = getExtraParamsToRequest(context)
    requestParams(paramsToRequest, connection)
  }

  private fun applyParamsFromSuccessfulRequest(context: DataRequest.Context): Boolean {
    // The user data exist only if setParam succeeded in processRaw; otherwise false is returned
    // and the code falls through, where a non-console request yields an empty provider list.
    context.request as? ApplyExtraParamRequest<*> ?: return false

    val providerKey = context.getUserData(EXTRA_PARAM_KEY) ?: return false
    val param = context.getUserData(EXTRA_PARAM_VALUE) ?: return false

    extraParameters[providerKey] = param

    return true
  }

  private fun requestParams(providers: List<ConnectionExtraParamProvider<*>>, connection: DatabaseConnection) {
    for(provider in providers) {
      requestExtraParam(provider, connection)
    }
  }

  private fun <T : Any> requestExtraParam(provider: ConnectionExtraParamProvider<T>, connection: DatabaseConnection) {
    // Each provider is handled separately, so one failure removes only its own entry and the
    // remaining providers are still asked; a null result also removes the entry.
    runCatching { provider.getParam(connection) }
      .onFailure { onJdbcParamConfigurationError(it, provider.providerKey) }
      .onSuccess { param ->
        if (param != null) {
          extraParameters[provider.providerKey] = param
        }
        else {
          extraParameters.remove(provider.providerKey)
        }
      }
  }

  private fun <T : Any> onJdbcParamConfigurationError(e: Throwable, providerKey: Key<T>) {
    extraParameters.remove(providerKey)
    LOG.error(e)
  }

  private fun getExtraParamsToRequest(request: DataRequest.Context): List<ConnectionExtraParamProvider<*>> {
    val myRequest = request.request as? ConsoleDataRequest ?: return emptyList()
    // Only console requests marked as execution stoppers qualify; each provider then judges from
    // all statements whether it must be read again.
    if (!myRequest.isExecutionStopper) return emptyList()

    val statements = myRequest.allStatements

    return extraParamProviders.filter { it.isToUpdateAfterRequest(statements) }
  }

  private fun <T: Any> performApplyExtraParam(
    connection: DatabaseConnection,
    param: T,
    providerKey: Key<T>,
  ) {
    // The provider is searched in the list loaded for the current Dbms. If none matches or
    // setParam returns false, nothing is stored.
    val provider = extraParamProviders.find { it.providerKey == providerKey } as? ConnectionExtraParamProvider<T> ?: return

    if (!provider.setParam(connection, param)) return

    extraParameters[providerKey] = param
  }

  class ApplyExtraParamRequest<T: Any>(
      private val param: T,
      private val providerKey: Key<T>,
      owner: DataRequest.OwnerEx,
    ): DataRequest.RawRequest(owner) {

    /**
     * The provider is looked up from the Dbms of the connection it runs on, not from the auditor's
     * list.
     */
    override fun processRaw(context: DataRequest.Context?, connection: DatabaseConnectionCore?) {
      context ?: return
      connection ?: return
      val databaseConnection = context.connection ?: return

      val dbms = connection.dbms
      val availableParameters = ConnectionExtraParamProvider.getSuitableProvidersByDbms(dbms)
      val provider = availableParameters.find { it.providerKey == providerKey } as? ConnectionExtraParamProvider<T> ?: return

      if (!provider.setParam(databaseConnection, param)) return

      // These two entries are the success signal that applyParamsFromSuccessfulRequest reads.
      context.putUserData(EXTRA_PARAM_KEY, providerKey)
      context.putUserData(EXTRA_PARAM_VALUE, param)
    }
  }

  private class ParametersHolder {
    /**
     * Insertion order is kept, so reapplying runs in the order values were first stored; every
     * method locks the holder, which makes snapshot-and-clear one step.
     */
    private val extraParameters = LinkedHashMap<Key<*>, Any>()

    @Synchronized
    operator fun <T: Any> get(key: Key<T>): T? = extraParameters[key] as T?

    @Synchronized
    operator fun <T: Any> set(key: Key<T>, value: Any?) {
      // A null value leaves any existing entry unchanged.
      extraParameters[key] = value ?: return
    }

    @Synchronized
    fun <T: Any> remove(key: Key<T>) { extraParameters.remove(key) }

    @Synchronized
    fun clearAndGetSnapshot(): Map<Key<*>, Any> {
      // The copy is taken before clearing, so the returned map keeps the old values.
      val snapshot = extraParameters.toMap()
      extraParameters.clear()
      return snapshot
    }
  }

  companion object {
    @JvmField
    val EXTRA_PARAMS_AUDITOR_KEY = Key.create<ConnectionExtraParamsAuditor>("EXTRA_PARAMS_AUDITOR_KEY")

    /**
     * Written by ApplyExtraParamRequest.processRaw and read back in requestFinished.
     */
    val EXTRA_PARAM_KEY = Key.create<Key<*>>("EXTRA_PARAM_KEY")
    val EXTRA_PARAM_VALUE = Key.create<Any>("EXTRA_PARAM_VALUE")

    private val LOG = Logger.getInstance(ConnectionExtraParamsAuditor::class.java)

    // Only JDBC engines expose a ready connection
    internal val DataRequest.Context.connection: DatabaseConnection?
      get() {
        // Null here makes both callbacks return early.
        val engine = producer as? JdbcEngine
        return engine?.currentConnectionIfReady
      }
  }
}
