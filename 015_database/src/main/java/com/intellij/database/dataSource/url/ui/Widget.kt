/*
 * Combines the auth controls built from the provider params into one AuthWidget. Controls are
 * built and laid out once at construction. Calls for change listeners, save, reset and URL sync go
 * to every control in list order. Password calls go only to the PasswordControl instances, and the
 * storage test hook goes only to StorageControl instances.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import com.intellij.openapi.project.Project

import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.annotations.TestOnly

internal class Widget(
  authParams: List<DatabaseAuthProviderParam<*>>,
  project: Project?,
  credentials: DatabaseCredentials,
  config: DatabaseConnectionPoint,
) : DatabaseAuthProvider.AuthWidget {
  private val controls: List<Control> = buildControls(authParams, project, credentials, config)
  private val mainPanel = JPanel()
  /**
   * Both filtered lists are taken once from the fixed control list, so they always stay in step
   * with it.
   */
  private val passwordControls: List<PasswordControl> = controls.filterIsInstance<PasswordControl>()
  private val storageControls: List<StorageControl> = controls.filterIsInstance<StorageControl>()
  /**
   * Kotlin runs property initializers in declaration order, so this must stay below controls and
   * mainPanel. If no control claims focus, the panel itself is focused.
   */
  private val toFocus = fillControlsAndReturnFocused(mainPanel, controls) ?: mainPanel

  override fun onChanged(r: Runnable) = controls.forEach { it.onChanged(r) }

  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) = controls.forEach { it.save(config, copyCredentials) }

  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) = controls.forEach { it.reset(point, resetCredentials) }

  /**
   * Returns false when the widget has no password controls.
   */
  override fun isPasswordChanged(): Boolean = passwordControls.any { it.isPasswordChanged }

  override fun hidePassword() = passwordControls.forEach { it.hidePassword() }

  override fun getComponent(): JComponent = mainPanel

  override fun getPreferredFocusedComponent(): JComponent = toFocus

  override fun updateFromUrl(holder: ParametersHolder) = controls.forEach { it.updateFromUrl(holder) }

  override fun updateUrl(model: MutableParametersHolder) = controls.forEach { it.updateUrl(model) }

  override fun reloadCredentials() = passwordControls.forEach { it.reloadCredentials() }

  override fun forceSave() = passwordControls.forEach { it.forceSave() }

  /**
   * Only the first storage control is changed, and nothing happens if there is none.
   */
  @TestOnly
  fun setPasswordStorageForTest(storage: LocalDataSource.Storage) {
    storageControls.firstOrNull()?.storageComponent?.setPasswordStorage(storage)
  }

  @TestOnly
  fun setPasswordForTest(password: String?) {
    passwordControls.firstOrNull()?.passwordComponent?.setPassword(password)
  }

  @TestOnly
  fun getVisiblePasswordForTest(): String? {
    // Turns the first password control's char array into a String. The result is null if there is
    // no such control or no password.
    return passwordControls.firstOrNull()?.passwordComponent?.passwordOpt?.let { String(it) }
  }
}
