/*
 * Shared base for controls that edit one string parameter. Subclasses supply the component and the
 * text access. The base maps that text to the parameter on save and reset, and to and from the URL
 * model. It passes null as the credentials in every save and load call.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.dataSource.url.template.MutableParametersHolder
import com.intellij.database.dataSource.url.template.ParametersHolder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.TextAccessor
import javax.swing.JComponent
import kotlin.jvm.JvmField

abstract class TextControlBase<C : JComponent>(private val field: DatabaseAuthProviderParam.SerializableParam<String>, @JvmField protected val component: C)
  : Control(), TextAccessor {

  /**
   * The label is read once at construction, so a later change to field.name is not reflected.
   */
  private val label: String = field.name

  abstract override fun getText(): String

  abstract override fun setText(text: String)

  override fun getLabel() = label

  override fun getUiComponent(): JComponent = component

  override fun save(config: DatabaseConnectionConfig, copyCredentials: Boolean) {
    // nullize turns empty text into null, so an empty field is saved as null rather than "".
    field.save(StringUtil.nullize(text), config, null)
  }

  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {
    val s = field.load(point, null)
    // A null loaded value shows as an empty field.
    text = s ?: ""
  }

  override fun updateFromUrl(holder: ParametersHolder) {
    val param = field.fromUrl(holder)
    // Only a non-empty URL value replaces the text; a null or empty one leaves the current text,
    // which also makes the !! below hold.
    if (StringUtil.isNotEmpty(param)) {
      text = param!!
    }
  }

  override fun updateUrl(model: MutableParametersHolder) {
    // The current text, including an empty string, is always handed to toUrl.
    field.toUrl(text, model)
  }
}
