/*
 * Fetches completion variants for an editor as a cancellable background job and toggles the
 * editor's busy flag around it. update runs on the EDT and updateSync blocks the caller; each
 * starts a task only when none is running, unless mySupersedeTasks is set. Results go to
 * applyVariants, and failures go to showError. myRunning holds the current job: startBusy replaces
 * it, and stopBusy clears it.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.ExceptionUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyUpdater<T>(private val myProject: Project,
                   private val myCoroutineScope: CoroutineScope,
                   private val myEditor: CompletionHolder<T>) {
  /**
   * The in-flight task's job, or null. A newer task overwrites it, so an older task's cleanup no
   * longer matches.
   */
  @Volatile
  private var myRunning: Job? = null

  /**
   * When false, requests made while a task runs are dropped. When true, they cancel the running
   * task and start a new one.
   */
  var mySupersedeTasks = false
  var myUpdateTitle: String = DatabaseBundle.message("progress.title.updating")

  interface CompletionHolder<T> {
    suspend fun getVariants(options: Map<Key<*>, *>, handler: ErrorHandler): List<T>

    fun setBusy(busy: Boolean)

    fun applyVariants(res: List<T>)

    fun showError(isAutoPopup: Boolean, summary: String)
  }

  fun update(isAutoPopup: Boolean, options: Map<Key<*>, *>) {
    myCoroutineScope.launch(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()) {
      if (mySupersedeTasks || myRunning == null) {
        runTask(isAutoPopup, options)
      }
    }
  }

  val isRunning: Boolean get() = myRunning != null

  private suspend fun runTask(isAutoPopup: Boolean, options: Map<Key<*>, *>) {
    val errorHandler = ErrorHandler()
    startBusy {
      try {
        val res = computeVariants(options, errorHandler)
        myEditor.applyVariants(res)
      }
      catch (th: Throwable) {
        // Cancellation adds no error, but showError still runs with whatever summary the handler
        // already has.
        if (!AsyncUtil.isCancellation(th)) errorHandler.addError(null, th)
        myEditor.showError(isAutoPopup, errorHandler.summary)
      }
    }
  }

  private suspend fun computeVariants(options: Map<Key<*>, *>, errorHandler: ErrorHandler): List<T> {
    return withBackgroundProgress(myProject, myUpdateTitle) {
      myEditor.getVariants(options, errorHandler)
    }
  }

  private fun stopBusy(completion: Job) {
    // Example: task B starts, so task A is cancelled. When A's join returns, myRunning holds B, so
    // A leaves the busy flag set for B.
    if (myRunning == completion) {
      myRunning = null
      myEditor.setBusy(false)
    }
  }

  // Cancels the previous task and runs [completion] on IO, keeping the editor busy until it finishes
  private suspend fun startBusy(completion: suspend () -> Unit) {
    val old = myRunning
    myRunning = null
    if (old != null) old.cancel()
    myEditor.setBusy(true)
    try {
      val res = myCoroutineScope.launch(Dispatchers.IO) {
        completion()
      }
      myRunning = res
      try {
        res.join()
      }
      catch (c: CancellationException) {
        res.cancel()
        stopBusy(res)
        throw c
      }
      stopBusy(res)
    }
    catch (th: Throwable) {
      myEditor.setBusy(false)
      ExceptionUtil.rethrow(th)
    }
  }

  fun updateSync(isAutoPopup: Boolean, options: Map<Key<*>, *>) {
    // Blocks the calling thread until the task ends. A message-less exception is shown with an
    // empty summary.
    if (mySupersedeTasks || myRunning == null) {
      try {
        runBlockingCancellable {
          runTask(isAutoPopup, options)
        }
      } catch (e: Throwable) {
        if (!AsyncUtil.isCancellation(e)) {
          myEditor.showError(isAutoPopup, e.message?:"")
        }
      }
    }
  }
}
