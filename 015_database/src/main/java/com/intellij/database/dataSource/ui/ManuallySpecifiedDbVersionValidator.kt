/*
 * Accepts typed database version text only when Version.of can parse it.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.util.Version
import com.intellij.openapi.ui.InputValidator

class ManuallySpecifiedDbVersionValidator : InputValidator {
  override fun checkInput(inputString: String): Boolean =
    try {
      Version.of(inputString)
      true
    }
    catch (ignore: Exception) {
      // Any exception from parsing marks the input invalid.
      false
    }

  override fun canClose(inputString: String): Boolean = true
}
