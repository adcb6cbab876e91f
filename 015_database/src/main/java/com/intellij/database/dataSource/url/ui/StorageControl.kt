/*
 * Shows the password storage choice for a StorageParam in a PasswordStorageComponent. reset loads
 * the stored value through storageField and puts it into the component. save writes the current
 * selection back through storageField. Storage plays no part in the URL, so both URL hooks do
 * nothing. getStorage exposes the current selection to other code.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import javax.swing.JComponent

class StorageControl(
  private val storageField: DatabaseAuthProviderParam.StorageParam,
  private val credentials: DatabaseCredentials
) : Control() {

  val storageComponent: PasswordStorageComponent = PasswordStorageComponent()

  override fun getLabel(): String = storageField.name

  override fun getUiComponent(): JComponent = storageComponent.component

  override fun onChanged(r: Runnable) {
    // Runs r on every item event from the component, not only on a completed selection change.
    storageComponent.component.addItemListener { r.run() }
  }

  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) {
    // Unlike PasswordControl, the storage is saved whatever copyCredentials says.
    storageField.save(storageComponent.storage, config, credentials)
  }

  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {
    // The loaded value is cast to a nullable Storage, so null is passed through unchanged, but a
    // non-null value of any other type throws ClassCastException.
    storageComponent.setPasswordStorage(storageField.load(point, credentials) as LocalDataSource.Storage?)
  }

  override fun updateFromUrl(holder: ParametersHolder) {}

  override fun updateUrl(model: MutableParametersHolder) {}

  fun getStorage(): LocalDataSource.Storage = storageComponent.storage
}
