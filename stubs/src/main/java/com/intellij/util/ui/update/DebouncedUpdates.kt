// Stand-in for the host platform: updates queued during a quiet time and then run as one batch (distinct elements).
package com.intellij.util.ui.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class DebouncedUpdates private constructor(private val scope: CoroutineScope, private val name: String, private val delayMillis: Long,
                                           private val context: CoroutineContext) {
  companion object {
    @JvmStatic
    fun forScope(scope: CoroutineScope, name: String, delayMillis: Int): DebouncedUpdates =
      DebouncedUpdates(scope, name, delayMillis.toLong(), EmptyCoroutineContext)
  }

  fun withContext(context: CoroutineContext): DebouncedUpdates = DebouncedUpdates(scope, name, delayMillis, context)

  fun <T> runBatchedDistinct(consumer: (List<T>) -> Unit): UpdateQueue<T> = object : UpdateQueue<T> {
    private val pending = LinkedHashSet<T>()
    private var job: Job? = null

    override fun queue(element: T) {
      synchronized(pending) {
        pending.add(element)
        job?.cancel()
        job = scope.launch(context) {
          delay(delayMillis)
          val batch = synchronized(pending) { pending.toList().also { pending.clear() } }
          if (batch.isNotEmpty()) consumer(batch)
        }
      }
    }

    override fun cancel() {
      synchronized(pending) {
        job?.cancel()
        pending.clear()
      }
    }
  }
}
