package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.validation.DialogValidation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import javax.swing.JComponent

/**
 * A field's check that may touch the disk: what it needs is read from the component on the calling (UI) thread by
 * [snapshot], then [check] runs on an IO thread of [scope]; the caller gets its answer.
 */
class BackgroundValidation<T : JComponent, S>(
  private val scope: CoroutineScope,
  private val snapshot: (T) -> S,
  private val check: (S) -> ValidationInfo?,
) : DialogValidation.WithParameter<T> {
  override fun curry(parameter: T): DialogValidation = DialogValidation {
    val value = snapshot(parameter)
    scope.async(Dispatchers.IO) { check(value) }.asCompletableFuture().get()
  }
}
