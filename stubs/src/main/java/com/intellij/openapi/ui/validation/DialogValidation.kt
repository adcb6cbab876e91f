// Stand-in for the host platform: validations of dialog fields.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

/** A check that gives what is wrong, or null. */
fun interface DialogValidation {
  fun validate(): ValidationInfo?

  /** A check of a value given later. */
  fun interface WithParameter<T> {
    fun curry(parameter: T): DialogValidation
  }
}

/** An error with the message when the condition holds for the value. */
fun <T> validationErrorIf(message: String, condition: (T) -> Boolean): DialogValidation.WithParameter<() -> T> =
  DialogValidation.WithParameter { getter -> DialogValidation { if (condition(getter())) ValidationInfo(message) else null } }
