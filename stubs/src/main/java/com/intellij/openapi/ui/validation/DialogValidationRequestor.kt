// Stand-in for the host platform.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.Disposable

/** Tells subscribed validations when to run again. */
fun interface DialogValidationRequestor {
  fun subscribe(parentDisposable: Disposable?, validate: () -> Unit)

  /** A requestor made for a given component. */
  fun interface WithParameter<in T> {
    operator fun invoke(parameter: T): DialogValidationRequestor
  }
}

/** Validations run again whenever the property changes. */
@Suppress("FunctionName")
fun WHEN_PROPERTY_CHANGED(property: com.intellij.openapi.observable.properties.ObservableProperty<*>): DialogValidationRequestor =
  DialogValidationRequestor { parentDisposable, validate -> property.afterChange(parentDisposable) { validate() } }
