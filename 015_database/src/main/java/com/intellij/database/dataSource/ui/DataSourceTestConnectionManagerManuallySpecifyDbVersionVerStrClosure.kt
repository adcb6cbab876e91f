package com.intellij.database.dataSource.ui

import com.intellij.database.util.Version
import com.intellij.openapi.ui.InputValidator

// Accepts a version typed by hand only when it reads as a version.
internal class DataSourceTestConnectionManagerManuallySpecifyDbVersionVerStrClosure : InputValidator {
  override fun checkInput(inputString: String?): Boolean = inputString != null && runCatching { Version.of(inputString) }.isSuccess

  override fun canClose(inputString: String?): Boolean = checkInput(inputString)
}
