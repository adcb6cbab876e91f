/*
 * Runs command lines inside Docker containers that are started on demand and reused per Docker
 * host. exec maps the executable, arguments and working directory to container paths, takes a read
 * lock on the cached container wrapper and runs the command without a TTY. The async cache starts
 * containers lazily and evicts them after three seconds without access or when the pool is full.
 * Its removal listener then removes the container under the write lock. The read/write lock and
 * the destroyed flag stop a container from being removed while a command still runs in it.
 */
package com.jetbrains.cidr.cpp.toolchains.docker

import com.github.benmanes.caffeine.cache.AsyncCache
import com.github.benmanes.caffeine.cache.Caffeine
import com.github.benmanes.caffeine.cache.RemovalListener
import com.github.benmanes.caffeine.cache.Scheduler
import com.intellij.concurrency.installThreadContext
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.run.common.EnvsBuilder
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtilRt
import com.intellij.util.concurrency.createChildContext
import com.intellij.util.progress.CancellationUtil
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostBase
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import com.jetbrains.cidr.system.RemoteHostUtil
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.function.Function
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

@Service
class DockerExecutor : Disposable {
  /**
   * Bounds the number of cached containers, one per host key; defaults to 20 when the registry key
   * has no value.
   */
  private val execPoolSize: Long = Registry.intValue("clion.docker.exec.pool.size", 20).toLong()

  /**
   * Values are futures, so concurrent requests for the same host share one container start. The
   * system scheduler makes the three-second expiry fire on time rather than only on later cache
   * activity.
   */
  private val applicationRuntime: AsyncCache<DockerHostBase<*>, DockerApplicationRuntimeWrapper> = Caffeine.newBuilder()
    .maximumSize(execPoolSize)
    .expireAfterAccess(Duration.ofSeconds(3))
    .removalListener(removalListener)
    .scheduler(Scheduler.systemScheduler())
    .executor(Dispatchers.IO.asExecutor())
    .buildAsync()

  override fun dispose() {
    // A wrapper whose future is still pending gets its removal attached and runs it once the
    // future completes.
    applicationRuntime.asMap().values.forEach { future: CompletableFuture<DockerApplicationRuntimeWrapper> ->
      future.thenAccept { it.removeContainer() }
    }
  }

  @Throws(ExecutionException::class)
  fun exec(commandLine: GeneralCommandLine, machine: DockerHostBase<*>): ProcessOutput {
    val environment = commandLine.environment
    // This mutates the caller's command line; the marker reaches the container through the
    // environment built in execInRuntime.
    environment["JETBRAINS_REMOTE_RUN"] = "1"

    // The caller's exePath is replaced with the container path, with '/' separators.
    val exe: String = FileUtil.toSystemIndependentName(machine.pathMapper.convertToRemote(commandLine.exePath))
    val command: MutableList<String> = machine.pathMapper.convertToRemote(commandLine.getCommandLineList(exe))
    commandLine.exePath = exe
    // A null working directory stays null; otherwise it is normalized before being mapped.
    val wd: String? = commandLine.workingDirectory?.let { machine.pathMapper.convertToRemote(it.normalize().toString()) }

    try {
      var appRuntime: DockerApplicationRuntimeWrapper? = null
      var lockAcquired = false
      try {
        // a cached container may be destroyed before its read lock is taken; fetch again until the lock is held
        do {
          // If getAppRuntime throws here, appRuntime stays null and lockAcquired stays false, so
          // the finally block skips release.
          appRuntime = getAppRuntime(machine)
          lockAcquired = appRuntime.acquire()
        }
        while (!lockAcquired)

        // The read lock is held for the whole run, so removeContainer waits for it to finish.
        return execInRuntime(commandLine, machine.containerSettings, appRuntime, command, wd)
      }
      finally {
        if (lockAcquired) appRuntime!!.release()
      }
    }
    catch (e: IOException) {
      // This also covers the IOException that execInRuntime raises when the container rejects the
      // exec.
      throw ExecutionException(e)
    }
    catch (e: ServerRuntimeException) {
      throw ExecutionException(e)
    }
  }

  private fun execInRuntime(
    commandLine: GeneralCommandLine,
    containerSettings: DockerContainerSettings?,
    appRuntime: DockerApplicationRuntimeWrapper,
    command: MutableList<String>,
    wd: String?,
  ): ProcessOutput {
    // Variables from the command come first, then the container settings' variables, but only when
    // container options are enabled. The parent environment is passed as well.
    val envsBuilder = EnvsBuilder.builder().addEnvs(commandLine.environment)
    if (CidrDockerUtil.isContainerOptionsEnabled() && containerSettings != null) {
      envsBuilder.addEnvs(containerSettings.envVars)
    }
    val envVars: List<String> = envsBuilder.withPassParentEnvironment(true)
      .buildEnvs()
      .map { e -> e.name + "=" + e.value }

    val ss = ArrayUtilRt.toStringArray(command)
    val result = appRuntime.exec(ss, wd, envVars)
    val message = result.stdout
    // A non-zero exit with this text in stdout means Docker could not start the process at all,
    // not that the command failed. The trim drops every char up to ' ', control chars included.
    if (result.exitCode != 0 && message.contains("OCI runtime exec failed: exec failed:")) {
      throw IOException(message.trim { it <= ' ' })
    }
    return result
  }

  private fun getAppRuntime(key: DockerHostBase<*>): DockerApplicationRuntimeWrapper = CidrCoroutineHelper.runWithContextPropagationAndIndicator {
    // The cache loader runs on an IO thread, so the caller's context is handed over through this
    // child context.
    val childContext = createChildContext("create docker container")
    try {
      val future = applicationRuntime.get(key, Function { machine ->
        installThreadContext(childContext.context, false) { getDockerApplicationRuntime(machine) }})
      // Waits for the container, cancellably; the finally block then cancels the child job whether
      // the wait succeeded or not.
      CancellationUtil.getCancellable(future)
    } finally {
      (childContext.job ?: throw IllegalStateException("childContext must have a job for a proper cancellation")).cancel(
        CancellationException())
    }
  }

  /**
   * A held read lock marks a running command; the write lock is taken only for removal.
   */
  private class DockerApplicationRuntimeWrapper (private val runtime: RemoteDockerApplicationRuntime) {
    private val rwLock: ReadWriteLock = ReentrantReadWriteLock()
    @Volatile
    private var isDestroyed = false
    /**
     * Milliseconds that removal waits for running commands before it removes the container anyway.
     */
    private val shutdownTimeout: Long = Registry.intValue("clion.docker.exec.container.shutdown.timeout").toLong()

    @Throws(IOException::class, ServerRuntimeException::class)
    fun exec(command: Array<String>, workingDir: String?, envVars: List<String>): ProcessOutput {
      // Only logs; the exec still proceeds.
      LOG.assertTrue(!isDestroyed, "Attempt to exec in destroyed container")
      return runtime.execWithoutTty(command, workingDir, envVars)
    }

    fun removeContainer() {
      var isLockAcquired = false
      try {
        // Times out after shutdownTimeout ms if commands still hold read locks; the container is
        // then marked destroyed and removed regardless.
        isLockAcquired = rwLock.writeLock().tryLock(shutdownTimeout, TimeUnit.MILLISECONDS)
        if (!isLockAcquired) {
          LOG.error("Cannot wait for finish process(es): " + runtime.containerId)
        }
        isDestroyed = true
        runtime.removeContainer()
        if (LOG.isDebugEnabled) {
          LOG.debug("remove container: " + runtime.containerId)
        }
      }
      catch (e: InterruptedException) {
        // When interrupted, the wrapper is neither marked destroyed nor removed.
        LOG.error(e)
      }
      finally {
        if (isLockAcquired) {
          rwLock.writeLock().unlock()
        }
      }
    }

    fun acquire(): Boolean {
      // Blocks while removal holds the write lock. Afterwards isDestroyed is true, so false is
      // returned and exec fetches a fresh wrapper.
      rwLock.readLock().lock()
      if (isDestroyed) {
        rwLock.readLock().unlock()
        return false
      }
      return true
    }

    fun release() {
      rwLock.readLock().unlock()
    }
  }

  companion object {
    private val LOG = Logger.getInstance(DockerExecutor::class.java)

    private val removalListener: RemovalListener<Any, DockerApplicationRuntimeWrapper>
      get() = RemovalListener { _, value, _ -> value?.removeContainer() }

    private fun getDockerApplicationRuntime(machine: DockerHostBase<*>): DockerApplicationRuntimeWrapper {
      val dockerRuntime: RemoteDockerRuntime = CidrDockerUtil.getDockerRuntime(machine.credentialsHolder)
      val config = CidrDockerUtil.getConfig(dockerRuntime, null, machine)
      // The remote shell is the container's main command; each exec runs inside that container.
      config.withCommand(arrayOf(RemoteHostUtil.remoteShell()))
      val runtime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config)
      runtime.startAndAttach()
      if (LOG.isDebugEnabled) {
        LOG.debug("init cache: " + runtime.containerId)
      }
      return DockerApplicationRuntimeWrapper(runtime)
    }
  }
}
