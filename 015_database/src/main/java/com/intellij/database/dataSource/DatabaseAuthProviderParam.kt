package com.intellij.database.dataSource

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder

/**
 * A value an authentication provider asks for: it is loaded from and saved to a data source (and its credentials), and may be part
 * of the URL as a parameter of the same name.
 */
sealed class DatabaseAuthProviderParam<T>(@JvmField val name: String, @JvmField val description: String, private val urlParameter: String?) {
  abstract fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): T?

  abstract fun save(value: T?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?)

  /** The value the URL gives, or null. */
  open fun fromUrl(holder: ParametersHolder): T? = urlParameter?.let { holder.getParameter(it) }?.let { fromText(it) }

  /** Puts the value into the URL (a null value takes the parameter out). */
  open fun toUrl(value: T?, model: MutableParametersHolder) {
    urlParameter?.let { model.setParameter(it, null) }
  }

  protected abstract fun fromText(text: String): T?

  /** A value kept as text in the data source's additional properties under the key. */
  sealed class SerializableParam<T>(name: String, description: String, @JvmField val key: String, urlParameter: String?)
    : DatabaseAuthProviderParam<T>(name, description, urlParameter) {
    abstract fun serialize(value: T): String

    override fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): T? =
      (point.dataSource as? LocalDataSource)?.getAdditionalProperty(key)?.let { fromText(it) }

    override fun save(value: T?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?) {
      (config.dataSource as? LocalDataSource)?.setAdditionalProperty(key, value?.let { serialize(it) })
    }
  }

  class TextParam(name: String, description: String, key: String, private val completion: DatabaseAuthParameterBuilderHelper.CompletionProvider? = null)
    : SerializableParam<String>(name, description, key, null) {
    fun getCompletion(): DatabaseAuthParameterBuilderHelper.CompletionProvider? = completion
    override fun serialize(value: String): String = value
    override fun fromText(text: String): String = text
  }

  class FileParam(name: String, description: String, key: String) : SerializableParam<String>(name, description, key, null) {
    override fun serialize(value: String): String = value
    override fun fromText(text: String): String = text
  }

  class BooleanParam(name: String, description: String, key: String) : SerializableParam<Boolean>(name, description, key, null) {
    override fun serialize(value: Boolean): String = value.toString()
    override fun fromText(text: String): Boolean = text.toBoolean()
  }

  /** The user name of the data source, which the URL may give as the `user` parameter. */
  class UserParam(name: String, description: String) : SerializableParam<String>(name, description, "user", "user") {
    override fun serialize(value: String): String = value
    override fun fromText(text: String): String = text
    override fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): String? = LocalDataSource.getUsername(point)
    override fun save(value: String?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?) = LocalDataSource.setUsername(config, value)
  }

  /** The password, kept by the credentials; the URL may give it as the `password` parameter. */
  class PasswordParam(name: String, description: String) : DatabaseAuthProviderParam<OneTimeString>(name, description, "password") {
    override fun fromText(text: String): OneTimeString = OneTimeString(text)
    override fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): OneTimeString? = credentials?.loadPassword(point)
    override fun save(value: OneTimeString?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?) {
      credentials?.storePassword(config, value)
    }
  }

  /** Where the password is kept: for good, for the session, or never. */
  class StorageParam(name: String, description: String) : DatabaseAuthProviderParam<LocalDataSource.Storage>(name, description, null) {
    override fun fromText(text: String): LocalDataSource.Storage = LocalDataSource.Storage.valueOf(text)
    override fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): LocalDataSource.Storage = LocalDataSource.getPasswordStorage(point)
    override fun save(value: LocalDataSource.Storage?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?) {
      if (value != null) LocalDataSource.setPasswordStorage(config, value)
    }
  }

  /** A URL parameter the provider takes out of the URL and keeps nowhere. */
  class TransientParam(name: String, description: String, urlParameter: String) : DatabaseAuthProviderParam<String>(name, description, urlParameter) {
    override fun fromText(text: String): String = text
    override fun load(point: DatabaseConnectionPoint, credentials: DatabaseCredentials?): String? = null
    override fun save(value: String?, config: DatabaseConnectionConfig, credentials: DatabaseCredentials?) {}
  }
}
