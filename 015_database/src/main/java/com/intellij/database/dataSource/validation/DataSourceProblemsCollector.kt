/*
 * Tracks the data source problems for each key and pushes them into a shared holder. Adding or
 * updating a key launches a job on a single-threaded child coroutine scope. The job asks the
 * provider for errors, then applies them on the EDT, and a newer job cancels the previous one for
 * the same key. Removing a key cancels its job and withdraws its problems from the holder, and
 * dispose cancels the whole scope.
 */
package com.intellij.database.dataSource.validation

import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncTaskUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.ExceptionUtil
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DataSourceProblemsCollector<Key : Any>(private val myDataSourceProblemsHolder: DataSourceProblemsHolder) : Disposable {
  private val myErrors = HashMap<Key, Errors>()
  /**
   * limitedParallelism(1) makes the launched update jobs run one at a time rather than
   * concurrently.
   */
  private val coroutineScope = service<DbScopeProvider>().cs.childScope("DS problems", Dispatchers.Default.limitedParallelism(1))

  fun add(obj: Key, provider: DataSourceProblemsProvider) {
    val errors = Errors(provider, myDataSourceProblemsHolder)
    myErrors[obj] = errors
    scheduleUpdate(errors)
  }

  operator fun contains(obj: Key): Boolean {
    return myErrors.containsKey(obj)
  }

  fun update(obj: Key) = scheduleUpdate(myErrors[obj])

  private fun scheduleUpdate(errors: Errors?) {
    errors?.update(coroutineScope)
  }

  fun remove(obj: Key) {
    // Setting the errors to null removes every problem this key added to the holder before its
    // entry is dropped.
    myErrors[obj]?.let { it.cancelUpdate(); it.setErrors(null) }
    myErrors.remove(obj)
  }

  /**
   * Returns null for an unknown or null key, and also after a run that found no problems, because
   * getErrors turns an empty set into null.
   */
  fun getProblems(obj: Key?): Set<DataSourceProblem>? = myErrors[obj]?.myErrors

  override fun dispose() {
    coroutineScope.cancel()
    // in tests, wait until the cancelled updates have actually finished
    if (ApplicationManager.getApplication().isUnitTestMode) {
      try {
        runBlocking {
          withTimeout(5.seconds) {
            runCatching { coroutineScope.coroutineContext.job.join() }
          }
        }
      }
      catch (e: TimeoutCancellationException) {
        // A join lasting more than five seconds is rethrown, so a stuck update shows up in tests.
        ExceptionUtil.rethrow(e)
      }
    }
  }

  private class Errors(private val myProvider: DataSourceProblemsProvider,
                       private val myDataSourceProblemsHolder: DataSourceProblemsHolder) {
    var myErrors: Set<DataSourceProblem>? = null
    private val myUpdate = AtomicReference<Job>()

    fun cancelUpdate() {
      myUpdate.get()?.cancel()
    }

    fun update(cs: CoroutineScope) {
      val frame = AsyncTask.Frame.create(DatabaseBundle.message("progress.title.analyzing.data.sources"))
      AsyncTask.withIndicator(frame, EmptyProgressIndicator(AsyncTaskUtils.currentModality))

      val modality = ModalityState.any()

      val job = cs.launch(frame.element + modality.asContextElement()) {
        val target = myProvider.errorsTarget

        val errors = getErrors(target!!)

        withContext(Dispatchers.EDT) {
          setErrors(errors)
        }
      }

      // Storing the new job and cancelling the one it replaces leaves only the latest launch as
      // the current update.
      myUpdate.getAndSet(job)?.cancel()
    }

    fun getErrors(target: Any): Set<DataSourceProblem>? = myProvider.getErrors("???", target).takeIf { it.isNotEmpty() }

    /**
     * Diffs against the previous set. For example, going from {A,B} to {B,C} removes A, then calls
     * addError for B and C.
     */
    fun setErrors(errors: Set<DataSourceProblem>?) {
      myErrors?.let {
        for (error in it) if (errors == null || !errors.contains(error)) {
          myDataSourceProblemsHolder.removeError(error)
        }
      }
      myErrors = errors
      errors?.let {
        for (error in it) myDataSourceProblemsHolder.addError(error)
      }
    }
  }
}
