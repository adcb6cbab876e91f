/*
 * Extension point for cloud providers, each registered under a string key that serves as the
 * provider id. The companion resolves a provider id to exactly one registered provider and
 * delegates creation of connection data, UI and remote data source providers to it. When the id is
 * unresolved or ambiguous, these calls yield null, and CloudConnectionDataStorageImpl then keeps
 * the data as unknown.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.KeyedExtensionCollector
import java.util.function.Consumer
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import com.intellij.database.util.DbUtil
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles

interface CloudDataSourceProvider {
  companion object {
    val EP_COLLECTOR = KeyedExtensionCollector<CloudDataSourceProvider, String>("com.intellij.database.cloudDataSourceProvider")

    /**
     * Zero matches yield null, one match yields that provider, and two or more are logged and also
     * yield null, so a duplicated key behaves like a missing provider.
     */
    private fun getProvider(providerId: String): CloudDataSourceProvider? {
      val providers = EP_COLLECTOR.forKey(providerId)
      return when {
        providers.size < 2 -> providers.firstOrNull()
        else -> {
          log.error("Multiple providers with id '$providerId'")
          null
        }
      }
    }

    fun getProviders(): List<Pair<String, CloudDataSourceProvider>> {
      // Returns an empty list when the extension point is not registered.
      return EP_COLLECTOR.point?.extensionList?.map { it.key to it.instance }.orEmpty()
    }

    fun createConnectionData(providerId: String): CloudConnectionData? {
      return getProvider(providerId)?.createConnectionData()
    }

    fun createDataSourceProvider(connectionData: CloudConnectionData, cs: CoroutineScope, errorCollector: Consumer<Exception>): RemoteDataSourceProvider? {
      return getProvider(connectionData.cloudProviderId)?.createDataSourceProvider(connectionData, cs, errorCollector)
    }

    fun createUI(project: Project, connectionData: CloudConnectionData, uiDisposable: Disposable, cs: CoroutineScope): CloudConnectionUI? {
      return getProvider(connectionData.cloudProviderId)?.createUI(project, connectionData, uiDisposable, cs)
    }
  }

  val displayName: String
  val icon: Icon?

  fun createUI(project: Project, connectionData: CloudConnectionData, uiDisposable: Disposable, cs: CoroutineScope): CloudConnectionUI
  fun createConnectionData(): CloudConnectionData
  fun createDataSourceProvider(connectionData: CloudConnectionData, cs: CoroutineScope, errorCollector: Consumer<Exception>): RemoteDataSourceProvider
}

private val log = fileLogger()


/**
 * Returns fresh connection data of the provider whose name differs from every stored connection name.
 */
internal fun createConnectionDataWithUniqueName(provider: CloudDataSourceProvider): CloudConnectionData {
  val data = provider.createConnectionData()
  // Only names of known connections are collected, because getConnectionsData excludes entries
  // whose provider is unavailable.
  val existingNames = CloudConnectionDataStorage.getInstance().getConnectionsData().asSequence().map { it.name }.toSet()
  // The provider's default name is the base that DbUtil.generateUniqueName checks against the
  // collected names.
  data.name = DbUtil.generateUniqueName(data.name, existingNames)
  return data
}
