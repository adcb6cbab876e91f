/*
 * A string-parameter control whose text field offers completion items. The items come from a
 * DatabaseAuthParameterBuilderHelper.CompletionProvider wrapped in MyCompletionProvider. The
 * wrapper's item list is refreshed only when reset runs, for the point being reset. After each
 * refresh, the error it recorded is applied to the field through DbUiUtilCore.setError.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.DatabaseAuthParameterBuilderHelper
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.util.DbUiUtilCore
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

class TextControlWithCompletion : TextControlBase<TextFieldWithAutoCompletion<String>> {
  private val provider: MyCompletionProvider

  /**
   * The private constructor lets one MyCompletionProvider instance be both handed to the text
   * field and kept in provider, so later setItems calls reach the list the field actually uses.
   */
  private constructor(project: Project?,
                      field: DatabaseAuthProviderParam.SerializableParam<String>,
                      provider: MyCompletionProvider) : super(field, TextFieldWithAutoCompletion(project, provider, true, null)) {
    this.provider = provider
  }

  constructor(project: Project?,
              field: DatabaseAuthProviderParam.SerializableParam<String>,
              provider : DatabaseAuthParameterBuilderHelper.CompletionProvider) : this(project, field, MyCompletionProvider(provider))

  override fun onChanged(r: Runnable) {
    // The document here is the editor document of TextFieldWithAutoCompletion, so the IntelliJ
    // DocumentListener is used instead of a Swing one.
    component.document.addDocumentListener(object: DocumentListener{
      override fun documentChanged(event: DocumentEvent) {
        r.run()
      }
    })
  }
  override fun getText(): String = component.text

  override fun setText(text: String) {
    component.text = text
  }

  override fun reset(point: DatabaseConnectionPoint, resetCredentials: Boolean) {
    // The base reset sets the text first; completion is refreshed afterwards for the same point.
    super.reset(point, resetCredentials)
    updateCompletion(point)
  }

  private fun updateCompletion(point: DatabaseConnectionPoint) {
    provider.updateCompletion(point)
    // Passes the error from the latest refresh, which is null when the refresh recorded none.
    DbUiUtilCore.setError(component, provider.error)
  }

  private class MyCompletionProvider(private val provider: DatabaseAuthParameterBuilderHelper.CompletionProvider)
      : TextFieldWithAutoCompletionListProvider<String>(listOf()) {
    /**
     * Holds the error from the last updateCompletion and is reset at the start of each one.
     */
    var error: String? = null

    fun updateCompletion(point: DatabaseConnectionPoint) {
      // Clearing first keeps an error from an earlier point from surviving a refresh that
      // succeeds.
      error = null
      try {
        // The callback can record an error while items are still returned; both the items and the
        // error are then kept.
        val items = provider.getItems(point) { error = it }
        setItems(items)
      } catch (th : Throwable) {
        // A thrown exception skips setItems, so the previous items stay, and the error becomes its
        // message, which can be null.
        error = th.message
      }
    }

    override fun getLookupString(item: String): String = item
  }
}
