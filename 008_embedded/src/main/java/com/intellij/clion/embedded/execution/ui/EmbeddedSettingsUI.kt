/*
 * Builds a settings panel with one OpenOCD location field bound to the shared
 * EmbeddedSettingsState, and forwards apply, reset, modification checks and validation to that
 * panel. The panel is built lazily. openOcdLocation is assigned only while it is built, so code
 * that reads the field must touch component first, as createPanel does. Once the panel is shown, a
 * coroutine on the EDT tries to detect OpenOCD, fills the field if it is empty, and then
 * revalidates.
 */
package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.EmbeddedSettingsState
import com.intellij.clion.embedded.execution.detectOpenOCD
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.launchOnShow
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EmbeddedSettingsUI : Disposable.Default {
  /**
   * A getter, so each access calls getInstance again instead of keeping one instance.
   */
  private val state get() = EmbeddedSettingsState.getInstance()
  private lateinit var openOcdLocation: TextFieldWithBrowseButton

  private val component by lazy {
    panel {
      row {
        textFieldWithBrowseButton(fileChooserDescriptor = FileChooserDescriptorFactory.singleFileOrAppBundle())
          .label(EmbeddedBundle.message("tool.location", OPEN_OCD_TITLE))
          .resizableColumn()
          .align(AlignX.FILL)
          .bindText(state::openOcdLocation)
          .comment(EmbeddedBundle.message("comment.download", "https://jb.gg/openocd"))
          .validateAsync { validateOpenOcdLocation() }
          .textChangedValidationRequestor()
          .applyToComponent {
            setTextFieldPreferredWidth(PREFERRED_WIDTH)
            openOcdLocation = this
          }
        layout(RowLayout.LABEL_ALIGNED)
      }
    }
  }

  /**
   * Each of these builds the panel if needed and then works through its bindings to state.
   */
  fun apply() = component.apply()
  fun reset() = component.reset()
  fun isModified() = component.isModified()

  @Throws(ConfigurationException::class)
  fun validate() {
    // Runs every validator and throws only for the first result that disables OK, so results that
    // still allow OK pass.
    component.validateAll()
      .firstOrNull { !it.okEnabled }
      ?.let { throw ConfigurationException(it.message) }
  }

  fun createPanel(): DialogPanel {
    return component.apply {
      registerValidators(this@EmbeddedSettingsUI)
      // The text field is disposed together with this object.
      Disposer.register(this@EmbeddedSettingsUI, openOcdLocation)
      launchOnShow("EmbeddedSettingsUI - Detect missing tools", Dispatchers.EDT) {
        tryDetect(openOcdLocation, ::detectOpenOCD)
        // Revalidates so that a detected path is checked at once.
        component.validateAll()
      }
    }
  }

  // Fills the field with the detected path only if it is still empty after detection.
  private suspend fun tryDetect(input: TextFieldWithBrowseButton, detect: suspend () -> Path?) = withContext(Dispatchers.EDT) {
    // Skips detection when the user has already entered a path.
    if (input.text.isNotBlank()) return@withContext

    val detected = detect()?.toString() ?: return@withContext
    // Checked again because detect suspends, and the user may type in the meantime.
    if (input.text.isBlank()) {
      input.text = detected
    }
  }

  companion object {
    const val PREFERRED_WIDTH = 15
    const val OPEN_OCD_TITLE = "OpenOCD"
  }
}
