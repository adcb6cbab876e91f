package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle

/** Authentication by user and password, the password kept by the credentials as the storage says. */
class DatabaseCredentialsAuthProvider : DatabaseAuthProvider {
  override fun getId(): String = USER_PASS_ID

  override fun getDisplayName(): String = DatabaseBundle.message("auth.provider.user.pass")

  override fun isApplicable(dataSource: LocalDataSource): Boolean = true

  override fun getAuthParams(point: DatabaseConnectionPoint): List<DatabaseAuthProviderParam<*>> = listOf(
    DatabaseAuthProviderParam.UserParam("user", DatabaseBundle.message("database.auth.user.label")),
    DatabaseAuthProviderParam.PasswordParam("password", DatabaseBundle.message("database.auth.password.label")),
    DatabaseAuthProviderParam.StorageParam("storage", DatabaseBundle.message("database.auth.storage.label")),
  )

  companion object {
    const val USER_PASS_ID: String = "user-pass"
  }
}
