/*
 * Validation helpers for Kotlin UI DSL cells: one revalidates a browse field on each text edit,
 * one turns a failed ValidationResult into a warning, and one runs validation in a coroutine. In
 * validateAsync, the synchronous validator only records a request and returns the cached result. A
 * coroutine started on show computes the new result and asks for revalidation when that result
 * differs.
 */
@file:JvmName("EmbeddedSettingsUIKt")

package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.cancelOnDispose
import com.intellij.util.ui.launchOnShow
import javax.swing.JComponent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.jetbrains.annotations.Nls

internal fun Cell<TextFieldWithBrowseButton>.textChangedValidationRequestor(): Cell<TextFieldWithBrowseButton> {
  return validationRequestor { parentDisposable, validate ->
    component.textField.whenTextChanged(parentDisposable) {
      validate()
    }
  }
}

/**
 * Returns null for an OK result. Otherwise it returns a warning whose error text ends with a
 * period, so "Not found" becomes "Not found." before it is formatted with projectType.
 */
internal fun ValidationInfoBuilder.warningFromValidationResult(validationResult: ValidationResult, projectType: String): ValidationInfo? {
  if (validationResult.isOk) return null
  return warning(
    EmbeddedBundle.message("dialog.message.project.configuration.error", validationResult.errorMessage.ensureEndsWith(".")
      , projectType)
  )
}

private fun String.ensureEndsWith(suffix: @Nls String): String {
  return if (endsWith(suffix)) this
  else this + suffix
}

// Runs [validate] in a coroutine while the component is shown; the synchronous validation
// requests a new run and reports the most recent result.
internal fun <T : JComponent> Cell<T>.validateAsync(validate: suspend ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
  // One replayed slot with DROP_OLDEST means tryEmit always succeeds and a burst of requests
  // collapses into one. A request made before the collector starts is still delivered.
  val validationRequestFlow = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  val validationInfoFlow = MutableStateFlow<ValidationInfo?>(null)
  validationInfo {
    validationRequestFlow.tryEmit(Unit)
    // This may be an earlier run's result until the coroutine finishes.
    validationInfoFlow.value
  }
  validationRequestor { parentDisposable, revalidate ->
    val job = component.launchOnShow("Embedded settings validation [${component.name}]") {
      // A new request cancels any validation that is still running.
      validationRequestFlow.collectLatest {
        val info = ValidationInfoBuilder(component).validate(component)
        // revalidate runs the synchronous validator again, which emits another request. Comparing
        // first stops this loop once the result stops changing.
        if (validationInfoFlow.value != info) {
          validationInfoFlow.value = info
          revalidate()
        }
      }
    }
    // Ties the job's lifetime to the parent disposable when one is given.
    if (parentDisposable != null) {
      job.cancelOnDispose(parentDisposable)
    }
  }
  return this
}
