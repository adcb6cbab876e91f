/*
 * Connects an auth-provider password parameter to a DatabasePasswordField, so the widget reads and
 * writes passwords through passwordField instead of its own logic. The widget's storage target is
 * rebuilt on each request from a copy of the data source, with the storage taken from
 * storageSupplier at that moment. Saving and clearing happen only when the caller's credential
 * flags ask for them. A password parsed from a URL is applied only when it is non-empty, and this
 * control puts no password value into the URL model.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DataSourceSessionTemplate
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.DatabasePasswordField
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.DocumentAdapter
import javax.swing.JComponent
import javax.swing.event.DocumentEvent

class PasswordControl(
  private val passwordField: DatabaseAuthProviderParam.PasswordParam,
  credentials: DatabaseCredentials,
  config: DatabaseConnectionPoint,
  private val storageSupplier: () -> LocalDataSource.Storage
) : Control() {

  /**
   * The anonymous subclass only redirects the widget's load and store hooks to passwordField; when
   * those hooks run is decided by DatabasePasswordField.
   */
  val passwordComponent: DatabasePasswordField = object : DatabasePasswordField(credentials, config) {

    override fun extractPassword(credentials: DatabaseCredentials, point: DatabaseConnectionPoint): OneTimeString? {
      return passwordField.load(point, credentials)
    }

    override fun setPassword(credentials: DatabaseCredentials, point: DatabaseConnectionConfig, password: OneTimeString?) {
      passwordField.save(password, point, credentials)
    }

    // Works on a copy of the data source so the selected storage is applied without touching the original
    override fun getActualTarget(): DatabaseConnectionConfig {
      val tempDataSource = config.dataSource.copy(true)
      // A LocalDataSource config uses the copy directly; any other config is cast to
      // DataSourceSessionTemplate and copied onto the temporary data source, so a config of
      // another type throws ClassCastException here.
      val copy = if (config is LocalDataSource) tempDataSource else (config as DataSourceSessionTemplate).copyTo(tempDataSource)
      // storageSupplier is called on every request, so the target carries whatever storage is
      // selected at that moment, not the one selected at construction.
      LocalDataSource.setPasswordStorage(copy, storageSupplier())
      return copy
    }
  }

  override fun getLabel() = passwordField.name

  override fun getUiComponent(): JComponent = passwordComponent.component

  /**
   * Each call adds one more listener and none are removed, so calling it twice runs r twice per
   * edit.
   */
  override fun onChanged(r: Runnable) {
    passwordComponent.component.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) = r.run()
    })
  }

  /**
   * When copyCredentials is false, config is left untouched.
   */
  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) {
    if (copyCredentials) {
      passwordComponent.save(config)
    }
  }

  /**
   * When resetCredentials is false, the field keeps its current text and point is ignored.
   */
  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {
    if (resetCredentials) {
      passwordComponent.setPassword(null)
    }
  }

  val isPasswordChanged: Boolean
    get() = passwordComponent.isModified

  fun hidePassword() = passwordComponent.moveToStorage()

  fun reloadCredentials() = passwordComponent.changedInStorage()

  /**
   * Replaces only an absent password with an empty one; any password already set, including an
   * empty one, is left unchanged.
   */
  fun forceSave() {
    if (passwordComponent.getPassword() == null) {
      passwordComponent.setPassword("")
    }
  }

  override fun updateFromUrl(holder: ParametersHolder) {
    val fromParser = passwordField.fromUrl(holder)
    val passwordFromParser = fromParser?.toString()
    // A null or empty result keeps the current field, so a URL without a password does not wipe
    // one already typed.
    if (StringUtil.isNotEmpty(passwordFromParser)) {
      passwordComponent.setPassword(passwordFromParser)
    }
  }

  override fun updateUrl(model: MutableParametersHolder) {
    // Passing null means the field's content is never written into the URL; what toUrl does with
    // null lies with passwordField.
    passwordField.toUrl(null, model)
  }
}
