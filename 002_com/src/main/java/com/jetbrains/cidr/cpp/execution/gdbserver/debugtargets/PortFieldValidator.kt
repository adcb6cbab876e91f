/*
 * Checks a group of port text fields in a UI DSL dialog: each value must be an integer in
 * 1025..65535 and must differ from every other enabled registered field. portValidation attaches
 * both checks to a cell, adds its field to portFields and subscribes it to one shared requestor.
 * Editing any registered field then re-runs every subscribed validator, so a duplicate error on
 * one field appears or clears when its partner changes. Disabled fields pass both checks.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.util.containers.DisposableWrapperList
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import javax.swing.JLabel

class PortFieldValidator {
  private val portFields = mutableListOf<JBTextField>()

  // Re-runs validation of every registered port field when any of them changes
  private val requestor = object : DialogValidationRequestor {
    private val validators: DisposableWrapperList<() -> Unit> = DisposableWrapperList()

    override fun subscribe(parentDisposable: Disposable?, validate: () -> Unit) {
      // A validator subscribed with a parent disposable is tied to that disposable; one subscribed
      // without a parent stays in the list.
      parentDisposable?.also { checkNotNull(validators.add(validate, it)) } ?: validators.add(validate)
    }

    fun requestValidation() {
      for (validate in validators) {
        validate()
      }
    }
  }

  private fun validatePortRange(field: JBTextField): ValidationInfo? {
    if (!field.isEnabled) return null

    try {
      // Blank or non-numeric text throws and falls through to the range message, and so does a
      // parsed value below 1025, such as "80".
      val port = field.text.toInt()
      if (port in acceptableIpPortRange) return null
    }
    catch (e: NumberFormatException) {
    }

    // This message carries no component, and withOKEnabled leaves the OK button usable while it
    // shows.
    return ValidationInfo(CLionExecutionBundle.message("dialog.message.console.port.range")).withOKEnabled()
  }

  private fun getLabelName(field: JBTextField) =
    (field.getClientProperty("labeledBy") as? JLabel)?.text?.trim(':') ?: field.text

  private fun validatePort(field: JBTextField): ValidationInfo? {
    if (!field.isEnabled) return null

    // Trimmed text is compared, so " 3333" matches "3333"; only other enabled fields count.
    val sameFiled = portFields.firstOrNull { it != field && it.isEnabled && field.text.trim() == it.text.trim() }
    if (sameFiled != null) {
      return ValidationInfo(CLionExecutionBundle.message("dialog.message.console.port.same", getLabelName(field), getLabelName(sameFiled)), field)
    }

    return null
  }

  companion object {
    val acceptableIpPortRange = 1025..65535

    fun Cell<JBTextField>.portValidation(portValidator: PortFieldValidator): Cell<JBTextField> =
      validationInfo { portValidator.validatePortRange(it) }
        .validationInfo { portValidator.validatePort(it) }
        .validationRequestor(portValidator.requestor)
        .onChanged { portValidator.requestor.requestValidation() }
        .also { portValidator.portFields.add(it.component) }
  }
}
