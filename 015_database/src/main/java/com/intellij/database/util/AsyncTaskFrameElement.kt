package com.intellij.database.util

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/** Makes the frame the current one while the coroutine runs on a thread, and puts back the thread's own frame after. */
internal class AsyncTaskFrameElement(private val frame: AsyncTask.Frame) : ThreadContextElement<AsyncTask.Frame?> {
  companion object Key : CoroutineContext.Key<AsyncTaskFrameElement>

  override val key: CoroutineContext.Key<AsyncTaskFrameElement> get() = Key

  override fun updateThreadContext(context: CoroutineContext): AsyncTask.Frame? = AsyncTask.Frame.swapCurrent(frame)

  override fun restoreThreadContext(context: CoroutineContext, oldState: AsyncTask.Frame?) {
    AsyncTask.Frame.swapCurrent(oldState)
  }
}

/** Whether the coroutine runs under a frame of an asynchronous task already, whose progress its work reports to. */
fun CoroutineContext.hasExistingReporter(): Boolean = this[AsyncTaskFrameElement.Key] != null
