package com.intellij.database.util

import com.intellij.openapi.progress.ProgressIndicator
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.currentCoroutineContext
import kotlin.coroutines.cancellation.CancellationException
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

/**
 * Runs the block with the progress indicator of the current frame (an empty one when there is none), adapted to the
 * coroutine: cancelling the coroutine cancels the indicator.
 */
suspend fun <T> withAdaptedIndicator(block: suspend (ProgressIndicator) -> T): T {
  val indicator = AsyncTask.currentFrame().indicator
  val handle = currentCoroutineContext()[Job]?.invokeOnCompletion { if (it is CancellationException) indicator.cancel() }
  try {
    return block(indicator)
  }
  finally {
    handle?.dispose()
  }
}
