package com.intellij.database.dataSource.url.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleListCellRenderer

/** The choice of where a password is kept: for good, until restart, or never. */
class PasswordStorageComponent {
  val component: ComboBox<LocalDataSource.Storage> = ComboBox(LocalDataSource.Storage.entries.toTypedArray()).apply {
    renderer = SimpleListCellRenderer.create("") { DatabaseBundle.message("password.storage." + it.name.lowercase()) }
  }

  val storage: LocalDataSource.Storage
    get() = component.item ?: LocalDataSource.Storage.PERSIST

  fun setPasswordStorage(storage: LocalDataSource.Storage?) {
    component.item = storage ?: LocalDataSource.Storage.PERSIST
  }

  companion object {
    /** Whether the program's credential store forgets the passwords when it ends: its store is a file (GlobalStrictCredentialManager). */
    @JvmStatic
    fun isNonPersistentStorage(): Boolean = false
  }
}
