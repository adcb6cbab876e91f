package com.intellij.database.dataSource

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.access.DatabaseCredentials

/** Authentication by user and password, the password kept by the credentials as the storage says. */
class DatabaseCredentialsAuthProvider : DatabaseAuthProvider {
  override fun getId(): String = USER_PASS_ID

  override fun getDisplayName(): String = DatabaseBundle.message("auth.provider.user.pass")

  override fun isApplicable(dataSource: LocalDataSource): Boolean = true

  override fun getAuthParams(point: DatabaseConnectionPoint): List<DatabaseAuthProviderParam<*>> = listOf(
    DatabaseAuthProviderParam.UserParam(DatabaseBundle.message("database.auth.user.label"), "user"),
    // the storage is saved before the password, which is kept where the storage says
    DatabaseAuthProviderParam.StorageParam(DatabaseBundle.message("database.auth.storage.label"), "storage"),
    DatabaseAuthProviderParam.PasswordParam(DatabaseBundle.message("database.auth.password.label"), "password"),
  )

  /** A user (kept when not null), a password and where the password is kept (kept when not null). */
  class UserPassCredentials @JvmOverloads constructor(val user: String?, val password: OneTimeString?, val storage: LocalDataSource.Storage? = null) {
    constructor(password: OneTimeString?) : this(null, password)
  }

  companion object {
    const val USER_PASS_ID: String = "user-pass"

    /** Makes the data source authenticate by user and password and saves the given ones (the password in the credentials). */
    @JvmStatic
    fun saveCredentialsConfig(dataSource: LocalDataSource, credentials: DatabaseCredentials?, config: UserPassCredentials, silent: Boolean) {
      dataSource.authProviderId = USER_PASS_ID
      config.user?.let { dataSource.username = it }
      config.storage?.let { dataSource.passwordStorage = it }
      credentials?.storePassword(dataSource, config.password)
    }
  }
}
