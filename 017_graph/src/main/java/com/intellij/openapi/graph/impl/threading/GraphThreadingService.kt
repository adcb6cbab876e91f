/*
 * A project-level service that owns the graph thread. It holds a one-thread dispatcher, the
 * captured Thread that the executor compares against, and a coroutine scope for launching graph
 * work. The static accessors look the service up from the project on every call. Disposing the
 * service closes the dispatcher.
 */
package com.intellij.openapi.graph.impl.threading

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking

@Service(Service.Level.PROJECT)
internal class GraphThreadingService(private val cs: CoroutineScope) : Disposable {
  /**
   * There is exactly one thread, so every coroutine on this dispatcher runs on the same thread and
   * graph actions are serialized.
   */
  private val myGraphDispatcher = newFixedThreadPoolContext(1, GraphThreadActionExecutor.GRAPH_THREAD_NAME)
  /**
   * Written once in init and read later from other threads through getGraphThread.
   */
  @Volatile
  private lateinit var myGraphThread: Thread

  init {
    // The thread is captured on the graph dispatcher before the constructor returns, so
    // getGraphThread is valid once the service exists.
    myGraphThread = runBlocking(myGraphDispatcher) {
      Thread.currentThread()
    }
  }

  /**
   * Shuts down the graph thread together with the service.
   */
  override fun dispose() {
    myGraphDispatcher.close()
  }

  companion object {
    fun getGraphScope(project: Project): CoroutineScope {
      // Adds the current ClientId to the service scope, so launched graph work keeps the caller's
      // client context.
      return getServiceInstance(project).cs + ClientId.coroutineContext()
    }

    fun getGraphDispatcher(project: Project): CoroutineDispatcher {
      return getServiceInstance(project).myGraphDispatcher
    }

    fun getGraphThread(project: Project): Thread {
      return getServiceInstance(project).myGraphThread
    }

    private fun getServiceInstance(project: Project): GraphThreadingService {
      return project.service<GraphThreadingService>()
    }
  }
}
