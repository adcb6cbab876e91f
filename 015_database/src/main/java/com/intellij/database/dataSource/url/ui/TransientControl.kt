/*
 * A control for a transient parameter that has no label, no component and no saved state; all
 * change, save and reset hooks do nothing. It takes part only in URL syncing. It passes the URL
 * holder to field.fromUrl and ignores the result. It also calls field.toUrl with a null value.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import javax.swing.JComponent

class TransientControl(private val field: DatabaseAuthProviderParam.TransientParam) : Control() {
  override fun getLabel(): String? = null

  override fun getUiComponent(): JComponent? = null

  override fun onChanged(r: Runnable) {}

  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) {}

  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {}

  override fun updateFromUrl(holder: ParametersHolder) {
    // The parsed value is not kept, because there is no state to put it in.
    field.fromUrl(holder)
  }

  override fun updateUrl(model: MutableParametersHolder) {
    field.toUrl(null, model)
  }
}
