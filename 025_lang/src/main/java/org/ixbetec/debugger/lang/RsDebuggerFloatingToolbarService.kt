/*
 * Tracks whether the backend reports an active MIR evaluation session for the project and turns
 * that into a toolbar status that UI code can collect. The init coroutine feeds each session
 * report into setMirEvaluationActive. On activation it attaches a document listener owned by a
 * per-session disposable and moves HIDDEN to NO_CHANGES. Edits to files the backend calls Rust
 * source move NO_CHANGES to CHANGES, dismiss moves CHANGES to DISMISSED, and the end of a session
 * disposes the listener and resets to HIDDEN.
 */
package org.ixbetec.debugger.lang

import com.intellij.ide.vfs.rpcId
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.project.projectId
import com.intellij.util.disposeOnCompletion
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.ixbetec.debugger.RsDebuggerFloatingToolbarApi
import org.ixbetec.debugger.lang.RsDebuggerToolbarStatus.*

@Service(Service.Level.PROJECT)
internal class RsDebuggerFloatingToolbarService(private val project: Project, private val scope: CoroutineScope) {
    // Each transition uses compareAndSet, so it applies only from its expected prior state; for
    // example, an edit while DISMISSED leaves DISMISSED unchanged.
    private val stateFlow: MutableStateFlow<RsDebuggerToolbarStatus> = MutableStateFlow(HIDDEN)
    // Non-null only while a session is active, and owns that session's document listener.
    private var activeSessionDisposable: Disposable? = null

    init {
        // Follow the backend's MIR evaluation sessions, reconnecting if the RPC connection drops
        scope.launch {
            durable {
                RsDebuggerFloatingToolbarApi.getInstance().activeMirEvaluationSessions(project.projectId()).collectLatest {
                    setMirEvaluationActive(it)
                }
            }
        }
    }

    fun collectLatestState(parentDisposable: Disposable, action: suspend (RsDebuggerToolbarStatus) -> Unit) {
        // collectLatest cancels a still-running action when a newer status arrives.
        val job = scope.launch { stateFlow.collectLatest(action) }
        // Ties the collector's lifetime to the caller's disposable.
        Disposer.register(parentDisposable) { job.cancel("disposed") }
    }

    private fun setMirEvaluationActive(isActive: Boolean) {
        if (isActive) {
            // Repeated active reports reuse the existing listener instead of adding a second one.
            if (activeSessionDisposable == null) {
                val disposable = Disposer.newDisposable("RsDebuggerFloatingToolbar active session")
                // Also disposes the listener when the service scope completes.
                disposable.disposeOnCompletion(scope)
                registerDocumentListener(disposable)
                activeSessionDisposable = disposable
            }
            // A repeated active report keeps CHANGES or DISMISSED rather than resetting it.
            stateFlow.compareAndSet(HIDDEN, NO_CHANGES)
        } else {
            activeSessionDisposable?.let(Disposer::dispose)
            activeSessionDisposable = null
            stateFlow.value = HIDDEN
        }
    }

    private fun registerDocumentListener(parentDisposable: Disposable) {
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(
            object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    // Documents with no backing file are skipped.
                    val file = FileDocumentManager.getInstance().getFile(event.document) ?: return
                    scope.launch {
                        // The Rust-source check is an RPC call inside a launched coroutine, so the
                        // state can change after documentChanged has returned.
                        if (RsDebuggerFloatingToolbarApi.getInstance().isRustSourceFile(project.projectId(), file.rpcId())) {
                            stateFlow.compareAndSet(NO_CHANGES, CHANGES)
                        }
                    }
                }
            },
            parentDisposable,
        )
    }

    fun dismiss() {
        stateFlow.compareAndSet(CHANGES, DISMISSED)
    }

    companion object {
        fun getInstance(project: Project): RsDebuggerFloatingToolbarService = project.service()
    }
}
