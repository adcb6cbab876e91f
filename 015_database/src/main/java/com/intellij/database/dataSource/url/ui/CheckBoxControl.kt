package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import javax.swing.JComponent

/** A check box of a boolean parameter. */
class CheckBoxControl(private val field: com.intellij.database.dataSource.DatabaseAuthProviderParam.BooleanParam) : Control() {
  private val checkBox = javax.swing.JCheckBox(field.name)

  override fun getLabel(): String? = null
  override fun getUiComponent(): JComponent = checkBox
  override fun onChanged(r: Runnable) = checkBox.addItemListener { r.run() }
  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) = field.save(checkBox.isSelected, config, null)
  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {
    checkBox.isSelected = field.load(point, null) == true
  }
  override fun updateFromUrl(holder: ParametersHolder) {}
  override fun updateUrl(model: MutableParametersHolder) {}
}
