package com.intellij.database.dataSource.url.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.TestOnly

object DatasourceAuthWidgetHelper {
  @JvmStatic
  fun buildWidget(authParams: List<DatabaseAuthProviderParam<*>>,
                  project: Project?,
                  credentials: DatabaseCredentials,
                  config: DatabaseConnectionPoint): DatabaseAuthProvider.AuthWidget? {
    // With no auth parameters there is nothing to edit, so callers get null instead of an empty
    // widget.
    if (authParams.isEmpty()) {
      return null
    }
    return Widget(authParams, project, credentials, config)
  }

  @JvmStatic
  @TestOnly
  fun setPasswordStorage(widget: DatabaseAuthProvider.AuthWidget?, storage: LocalDataSource.Storage) {
    (widget as? Widget)?.setPasswordStorageForTest(storage)
  }

  @JvmStatic
  @TestOnly
  fun setPassword(widget: DatabaseAuthProvider.AuthWidget?, password: String?) {
    (widget as? Widget)?.setPasswordForTest(password)
  }

  @JvmStatic
  @TestOnly
  fun getVisiblePassword(widget: DatabaseAuthProvider.AuthWidget?): String? {
    // Returns null for a null widget or one of another type, so tests cannot tell that apart from
    // an empty password.
    return (widget as? Widget)?.visiblePasswordForTest
  }
}
