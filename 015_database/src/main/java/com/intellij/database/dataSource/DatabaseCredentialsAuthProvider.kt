package com.intellij.database.dataSource

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.credentialStore.Credentials
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.util.Computable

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

    /** The data source's user and stored password, or null with neither. */
    @JvmStatic
    fun getCredentials(dataSource: LocalDataSource): Credentials? {
      val user = dataSource.username
      val password = DatabaseCredentials.getInstance().loadPassword(dataSource)
      return if (user == null && password == null) null else Credentials(user, password)
    }

    /** Asks the user for the connection's credentials (the data source's credentials dialog; cancelling cancels), which it then takes. */
    fun askCredentialsWhenFailedSync(proto: DatabaseConnectionInterceptor.ProtoConnection, message: String?, error: String?, silent: Boolean) {
      val dataSource = proto.connectionPoint
      DbImplUtilCore.invokeAndWaitIfNeeded(Computable {
        DatabaseCredentialsAuthProviderUi.askCredentials(error ?: message, error != null, dataSource, proto.runConfiguration.project,
                                                         DatabaseCredentials.getInstance())
      })
      val asked = DatabaseConnectionEstablisher.createProtoConnection(proto.runConfiguration, dataSource, null).connectionProperties
      proto.connectionProperties.clear()
      proto.connectionProperties.putAll(asked)
    }

    /** The user and password the connection is made with. */
    @JvmStatic
    fun extractCredentials(proto: DatabaseConnectionInterceptor.ProtoConnection): Credentials? {
      val user = proto.connectionProperties.getProperty("user")
      val password = proto.connectionProperties.getProperty("password")
      return if (user == null && password == null) null else Credentials(user, password)
    }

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
