package com.intellij.database

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** The coroutine scope of the database tools' work that outlives a dialog or an editor. */
@Service(Service.Level.APP)
class DbScopeProvider(@JvmField val cs: CoroutineScope) {
  /** Launches the block in the modality of the caller. */
  fun launchWithModality(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    cs.launch(context + ModalityState.defaultModalityState().asContextElement(), block = block)
}
