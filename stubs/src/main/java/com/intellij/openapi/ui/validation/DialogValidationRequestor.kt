// Stand-in for the host platform.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.Disposable

/** Tells subscribed validations when to run again. */
fun interface DialogValidationRequestor {
  fun subscribe(parentDisposable: Disposable?, validate: () -> Unit)
}
