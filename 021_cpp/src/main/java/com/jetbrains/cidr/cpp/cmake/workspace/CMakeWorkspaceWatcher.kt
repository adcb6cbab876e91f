package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.CMakeSettingsListener
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cmake.psi.CMakeFile
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.TestOnly
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reloads the CMake project when one of its CMake files changes on disk: after each reload it keeps a stamp of every
 * file the reload read (CMakeLists.txt, included scripts; those CMake ships left out). A change whose commands differ
 * from the stamp (comments and layout aside) marks the project as needing a reload and, with auto-reload on, schedules
 * one; scheduled reloads run one after another, and each checks again whether a reload is still needed.
 */
@Service(Service.Level.PROJECT)
class CMakeWorkspaceWatcher(internal val myProject: Project) : Disposable {
  internal val myWorkspace: CMakeWorkspace get() = CMakeWorkspace.getInstance(myProject)
  internal val myInitialized = AtomicBoolean()
  @Volatile
  internal var myRunningReloadJob: Job? = null
  private val myScheduleLock = Mutex()
  /** The watched files and the stamps of their contents as the last reload read them. */
  private val myStamps = ConcurrentHashMap<File, Long>()
  /** Watched files changed since the last reload. */
  private val myChangedFiles: MutableSet<File> = ConcurrentHashMap.newKeySet()

  /**
   * The stamp of a CMake file's commands (their names and arguments), or null when it can't be read; a file that can't
   * be read counts as changed when [changedWhenMissing].
   */
  abstract class FileStampFunctionAdapter(private val changedWhenMissing: Boolean) {
    abstract fun getCMakeFile(project: Project): PsiFile?

    fun isChanged(project: Project, stamp: Long?): Boolean {
      val current = runReadAction { getCMakeFile(project)?.let(::stampOf) }
      return if (current == null) changedWhenMissing else current != stamp
    }
  }

  /** Tells the watcher of the watched files that changed on disk. */
  private inner class MyFilesModificationsListener : BulkFileListener {
    override fun after(events: List<VFileEvent>) {
      val changed = events.mapNotNull { event -> File(event.path).takeIf { myStamps.containsKey(it) } }.distinct()
      if (changed.isNotEmpty()) watchedFilesChanged(changed)
    }

    private fun watchedFilesChanged(files: List<File>) {
      val map = HashMap<File, VirtualFile>()
      for (file in files) {
        LocalFileSystem.getInstance().findFileByIoFile(file)?.let { map[file] = it }
      }
      val changed = files.filter { file ->
        val stamp = myStamps[file]
        if (map[file] == null) return@filter true
        CMakeWorkspaceWatcherWatchedFileStampFunction(map, file).isChanged(myProject, stamp)
      }
      if (changed.isEmpty()) return
      LOG.info("CMake files changed: " + changed.joinToString())
      myChangedFiles.addAll(changed)
      filesHaveChanged()
    }
  }

  init {
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(VirtualFileManager.VFS_CHANGES, MyFilesModificationsListener())
    val connection = myProject.messageBus.connect(this)
    connection.subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
      override fun reloadingStarted() {
        myChangedFiles.clear()
        val status = CMakeReloadStatusService.getInstance(myProject)
        if (status.isReloadNeeded) status.isReloadNeeded = false
      }

      override fun reloadingFinished(canceled: Boolean) {
        if (!canceled) rememberStamps()
      }
    })
    connection.subscribe(CMakeSettingsListener.TOPIC, object : CMakeSettingsListener {
      override fun autoReloadChanged() {
        if (myChangedFiles.isNotEmpty()) filesHaveChanged()
      }
    })
  }

  /** Starts watching the workspace's files, those of its last reload if one ran. */
  fun initialize() {
    if (myInitialized.get()) return
    if (myWorkspace.model != null) rememberStamps()
    CMakeProjectsAware.initialize(myWorkspace, this)
    myInitialized.set(true)
  }

  private fun rememberStamps() {
    val files = myWorkspace.model?.cMakeDependencyFiles.orEmpty() + myWorkspace.projectPath.resolve("CMakeLists.txt").toFile()
    val stamps = HashMap<File, Long>()
    runReadAction {
      for (file in files) {
        val vf = LocalFileSystem.getInstance().findFileByIoFile(file) ?: continue
        createOrGetCMakeFile(myProject, vf)?.let { stamps[file] = stampOf(it) }
      }
    }
    myStamps.keys.retainAll(stamps.keys)
    myStamps.putAll(stamps)
  }

  private fun filesHaveChanged() {
    if (!myWorkspace.isInitialized) return
    if (CMakeSettings.getInstance(myProject).isAutoReloadEnabled) {
      scheduleReload(CMakeWorkspaceReloadTask(force = false, clearCache = false))
    }
    else {
      CMakeReloadStatusService.getInstance(myProject).isReloadNeeded = true
    }
  }

  /** Schedules a reload after those already scheduled; a task that is not forced reloads only when watched files changed. */
  fun scheduleReload(task: CMakeWorkspaceReloadTask) {
    doScheduleReloadAction(task, Throwable("The reload was scheduled here")) { effective ->
      val reload = myWorkspace.scheduleReload(effective)
      runInterruptible(Dispatchers.IO) { reload.get() }
    }
  }

  private fun doScheduleReloadAction(
    task: CMakeWorkspaceReloadTask,
    originalStackTrace: Throwable,
    reloadRunnable: suspend (task: CMakeWorkspaceReloadTask) -> Unit,
  ) {
    val flavor = CMakeProjectFlavorService.getInstance(myProject).flavor
    val localOriginalStackTrace = Throwable("Scheduled by the watcher")
    val scope = myWorkspace.coroutineScope
    scope.launch {
      myScheduleLock.withLock {
        CMakeWorkspaceWatcherAwaitPreviousReloadClosure(this@CMakeWorkspaceWatcher).invoke(this)
        myRunningReloadJob = scope.launch {
          CMakeWorkspaceWatcherRunScheduledReloadClosure(this@CMakeWorkspaceWatcher, flavor, task, reloadRunnable,
                                                         localOriginalStackTrace, originalStackTrace).invoke(this)
        }
      }
    }
  }

  /** Whether the task needs a reload, and the task to run: a forced one always, else one when watched files changed. */
  internal fun checkIfReloadRequired(task: CMakeWorkspaceReloadTask): Pair<Boolean, CMakeWorkspaceReloadTask?> = when {
    task.force -> true to task
    myChangedFiles.isNotEmpty() -> true to task.copy(force = true)
    else -> false to null
  }

  /** Waits until the reloads scheduled so far have finished. */
  @TestOnly
  fun waitForReloadsToFinish() {
    runBlocking {
      myScheduleLock.withLock { CMakeWorkspaceWatcherAwaitRunningReloadClosure(this@CMakeWorkspaceWatcher).invoke(this) }
    }
  }

  override fun dispose() {
    myInitialized.set(false)
  }

  companion object {
    internal val LOG = Logger.getInstance(CMakeWorkspaceWatcher::class.java)

    @JvmStatic
    fun getInstance(project: Project): CMakeWorkspaceWatcher = project.service()

    fun getReadingCmakeProject(projectType: String): String = CMakeBundle.message("cmake.reading.project", projectType)

    /** A CMake file's commands as its stamp; another file's text. */
    private fun stampOf(file: PsiFile): Long =
      if (file is CMakeFile) file.topLevelCommands.joinToString("\n") { it.name.lowercase() + it.arguments }.hashCode().toLong()
      else file.text.hashCode().toLong()
  }
}
