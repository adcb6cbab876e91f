package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.OpenOcdConfiguration
import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The OpenOCD field's check: an executable file beside its scripts folder; a warning otherwise. */
internal suspend fun ValidationInfoBuilder.validateOpenOcdLocation(): ValidationInfo? {
  val path = (component as TextFieldWithBrowseButton).text
  val result = withContext(Dispatchers.IO) { openOcdLocationResult(path) }
  return warningFromValidationResult(result, EmbeddedSettingsUI.OPEN_OCD_TITLE)
}

internal fun openOcdLocationResult(path: String): ValidationResult {
  val file = File(path)
  return when {
    path.isBlank() -> ValidationResult(EmbeddedBundle.message("openocd.location.not.set"))
    !file.isFile || !file.canExecute() -> ValidationResult(EmbeddedBundle.message("openocd.location.not.executable", path))
    OpenOcdConfiguration.findOcdScripts(file) == null -> ValidationResult(EmbeddedBundle.message("openocd.scripts.not.found", file.path))
    else -> ValidationResult.OK
  }
}
