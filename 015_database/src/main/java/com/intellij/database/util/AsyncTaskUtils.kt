package com.intellij.database.util

import com.intellij.openapi.application.ModalityState

/** The modality asynchronous continuations are to run in. */
object AsyncTaskUtils {
  @JvmStatic
  val currentModality: ModalityState
    get() = ModalityState.defaultModalityState()
}
