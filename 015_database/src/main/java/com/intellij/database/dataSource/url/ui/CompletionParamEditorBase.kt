package com.intellij.database.dataSource.url.ui

import com.intellij.database.dataSource.url.DataInterchange
import com.intellij.database.dataSource.url.FieldSize
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import javax.swing.JComponent

/**
 * A parameter editor whose field completes from variants loaded in the background (databases of the server, and the like);
 * the loading runs in the editor's own coroutine scope, which ends with the editor.
 */
abstract class CompletionParamEditorBase<T, C : JComponent>(
  component: C,
  interchange: DataInterchange,
  caption: @NlsContexts.Label String,
) : ParamEditorBase<C>(component, interchange, FieldSize.MEDIUM, caption) {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  @get:JvmName("getMyUpdater\$intellij_database_impl")
  internal val myUpdater: MyUpdater<T> = MyUpdater(interchange.project, scope, object : MyUpdater.CompletionHolder<T> {
    override suspend fun getVariants(options: Map<Key<*>, *>, handler: ErrorHandler): List<T> =
      this@CompletionParamEditorBase.getVariants(options, handler)

    override fun setBusy(busy: Boolean) = this@CompletionParamEditorBase.setBusy(busy)

    override fun applyVariants(res: List<T>) = this@CompletionParamEditorBase.applyVariants(res)

    override fun showError(isAutoPopup: Boolean, summary: String) = this@CompletionParamEditorBase.showError(isAutoPopup, summary)
  })

  init {
    Disposer.register(this) { scope.cancel() }
  }

  /** Loads the variants; failures go to the handler. */
  abstract suspend fun getVariants(options: Map<*, *>, handler: ErrorHandler): List<T>

  protected abstract fun setBusy(busy: Boolean)

  protected abstract fun applyVariants(res: List<@JvmSuppressWildcards T>)

  protected abstract fun showError(isAutoPopup: Boolean, message: String)
}
