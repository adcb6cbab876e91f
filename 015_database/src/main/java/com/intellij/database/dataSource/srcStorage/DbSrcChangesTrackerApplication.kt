/*
 * Gathers changed database source files across the whole application and hands them in batches to
 * the tracker of each project they belong to. VFS events, document edits and validate each mark a
 * source file dirty. Every mark emits onto a shared flow that is debounced for one second. After
 * that pause, update runs on EDT, takes a snapshot of the dirty set and clears it, then
 * distributes the batch on an IO coroutine. Files are grouped by the project their path resolves
 * to, and each group goes to that project's tracker only if the project is still open.
 */
package com.intellij.database.dataSource.srcStorage

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.ide.impl.ProjectUtilCore
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.containers.MultiMap
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

class DbSrcChangesTrackerApplication(
  private val coroutineScope: CoroutineScope
) : DbSrcChangesTrackerBase(null) {
  private val myFileStatus = DbSrcFileStatus()

  /**
   * Guarded by its own monitor. fileDirty adds to it from any thread and update drains it, so a
   * file changed several times within one batch appears once.
   */
  private val myDirtyFiles: MutableSet<VirtualFile> = HashSet()
  /**
   * With replay 1 and DROP_OLDEST, tryEmit never fails or suspends. A burst of marks collapses
   * into the latest modality, and debounce lets it through only after a second with no new mark.
   */
  private val myUpdates: MutableSharedFlow<ModalityState> = MutableSharedFlow(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  /**
   * Holds the disposable of the registered document listener, or null when none is registered.
   * Using compareAndSet keeps registrations to at most one.
   */
  private val myAdded = AtomicReference<Disposable>()

  private val myListener: DocumentListener = object: DocumentListener {
    private val documentManager = FileDocumentManager.getInstance()

    // Marks a source file dirty as soon as its open document is edited, before any save reaches
    // the VFS.
    override fun documentChanged(event: DocumentEvent) {
      val file = documentManager.getFile(event.document)
      if (DbSrcUtilsCore.isDbSrcFile(file)) {
        fileDirty(file)
      }
    }
  }

  init {
    launchUpdater()
    val appConnection = ApplicationManager.getApplication().getMessageBus().connect(this)
    appConnection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
      override fun after(events: List<VFileEvent>) {
        // the source files are local files in DbSrcFileSystem's folder: fileDirty keeps those
        for (e in events) {
          fileDirty(e.file)
        }
      }
    })
    appConnection.subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
      override fun projectOpened(project: Project) {
        ensureListenerAdded()
      }

      // The document listener stays registered until the last open project closes.
      override fun projectClosed(project: Project) {
        val projects = ProjectManager.getInstance().openProjects
        if (projects.isEmpty()) ensureListenerRemoved()
      }
    })
    if (ProjectUtilCore.getOpenProjects().isNotEmpty()) {
      ensureListenerAdded()
    }
    appConnection.subscribe(DataSourceStorage.TOPIC, DbSrcChangesTrackerBase.DbSrcDataSourceListener(this))
    // Marks the root for a null project dirty, so the first debounced update runs soon after
    // construction.
    validate(null)
  }

  private fun launchUpdater() {
    // coalesce changes for a second, then run the update on EDT with the emitted modality
    coroutineScope.launch {
      // collectLatest cancels an update still waiting to reach EDT if a newer debounced value
      // arrives.
      myUpdates.debounce(1.seconds).collectLatest {
        withContext(Dispatchers.EDT + it.asContextElement()) {
          update()
        }
      }
    }
  }

  fun validate(project: Project?) {
    val root = DbSrcFileSystem.getInstance().findFileByPath(DbSrcFileSystem.getPath(project, null, null, null, null))
    fileDirty(root)
  }

  fun ensureListenerAdded() {
    var disposable = myAdded.get()
    if (disposable != null) return

    disposable = Disposer.newDisposable()
    val listenerDisposable: Disposable = disposable
    // Two callers can both see null above. Only the winner of compareAndSet registers its
    // disposable, so the document listener is added once.
    if (myAdded.compareAndSet(null, listenerDisposable)) {
      Disposer.register(this, listenerDisposable)
      EditorFactory.getInstance().getEventMulticaster().addDocumentListener(myListener, listenerDisposable)
    }
  }

  fun ensureListenerRemoved() {
    val disposable = myAdded.getAndSet(null)
    if (disposable != null) Disposer.dispose(disposable)
  }

  private fun fileDirty(file: VirtualFile?) {
    // Non-source files return here, so unrelated VFS events cost only this check and never trigger
    // an update.
    if (file == null || !DbSrcUtilsCore.isDbSrcFile(file)) return

    synchronized(myDirtyFiles) {
      myDirtyFiles.add(file)
    }
    myUpdates.tryEmit(ModalityState.defaultModalityState())
  }

  internal fun update() {
    val files: MutableList<VirtualFile>

    synchronized(myDirtyFiles) {
      // Copying and clearing under the same lock means files marked after this point go into the
      // next batch rather than being lost.
      files = ArrayList<VirtualFile>(myDirtyFiles)
      myDirtyFiles.clear()
    }

    coroutineScope.launch(Dispatchers.IO) {
      distributeUpdates(files)
    }
  }

  /**
   * Files whose path yields no project reference are dropped. When some file maps to a null
   * project, every open project is updated, even with an empty group. For example, with file a
   * under a null key, b in P1, and P1 and P2 open, the calls are updateFiles([a]), updateFiles(P1,
   * [b]) and updateFiles(P2, []).
   */
  override fun distributeUpdates(files: MutableList<out VirtualFile?>) {
    val map = MultiMap.create<Project?, VirtualFile?>()
    for (file in files) {
      val p = DbSrcUtils.getProject(file!!.getPath())
      if (p != null) {
        map.putValue(p.get(), file)
      }
    }
    if (map.containsKey(null)) {
      updateFiles(map.get(null))
      val projects = ProjectManager.getInstance().openProjects
      for (project in projects) {
        updateFiles(project, map.get(project))
      }
    }
    else {
      for (entry in map.entrySet()) {
        // Not null in this branch, because the null key was checked above.
        val project = entry.key!!
        val filesRange = entry.value
        updateFiles(project, filesRange)
      }
    }
  }


  override fun getFileStatus(): DbSrcFileStatus {
    return myFileStatus
  }

  companion object {
    private fun updateFiles(project: Project, pFiles: MutableCollection<out VirtualFile?>) {
      // The project is checked and its tracker fetched inside one read action. A disposed or
      // closed project yields null and its files are skipped.
      val tracker: DbSrcChangesTrackerBase? = ReadAction.compute<DbSrcChangesTrackerBase?, RuntimeException?> {
        if (project.isDisposed() || !project.isOpen()) null else DbSrcChangesTrackerBase.getInstanceBase(project)
      }
      if (tracker != null) tracker.updateFiles(pFiles)
    }
  }
}
