package com.intellij.database.util

import com.intellij.openapi.application.ApplicationManager

/** Questions about the running application that the database tools ask. */
object ApplicationFun {
  @JvmStatic
  fun isApplicationInternalMode(): Boolean = ApplicationManager.getApplication().isInternal
}
