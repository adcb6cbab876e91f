// Stand-in for the backend process that answers the Rust debugger toolbar's remote calls.
package org.ixbetec.debugger

import com.intellij.host.HostProject
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.intellij.platform.project.projectId
import java.io.PrintStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap

/** The backend's view of the evaluation sessions of the debugger, asked by the frontend's toolbar. */
interface RsDebuggerFloatingToolbarApi {
  /** Whether an evaluation session is active in the project, now and at each change. */
  suspend fun activeMirEvaluationSessions(projectId: ProjectId): Flow<Boolean>

  suspend fun isRustSourceFile(projectId: ProjectId, fileId: VirtualFileId): Boolean

  companion object {
    fun getInstance(): RsDebuggerFloatingToolbarApi = RsDebuggerBackendStandIn
  }
}

/**
 * Holds, per project, whether an evaluation session runs, as the typed command `evaluation start|stop` sets it;
 * a Rust source file is a `.rs` file inside the project's folder.
 */
object RsDebuggerBackendStandIn : RsDebuggerFloatingToolbarApi {
  private val sessions = ConcurrentHashMap<ProjectId, MutableStateFlow<Boolean>>()

  private fun session(projectId: ProjectId) = sessions.computeIfAbsent(projectId) { MutableStateFlow(false) }

  override suspend fun activeMirEvaluationSessions(projectId: ProjectId): Flow<Boolean> = session(projectId)

  override suspend fun isRustSourceFile(projectId: ProjectId, fileId: VirtualFileId): Boolean {
    val base = projectId.findProjectOrNull()?.basePath ?: return false
    return fileId.path.startsWith("$base/") && fileId.path.endsWith(".rs")
  }

  fun setEvaluationActive(projectId: ProjectId, active: Boolean) {
    session(projectId).value = active
  }

  /** The typed command `evaluation start|stop`. */
  @JvmStatic
  fun command(project: HostProject, argument: String, out: PrintStream) {
    val active = when (argument) {
      "start" -> true
      "stop" -> false
      else -> return out.println("usage: evaluation start|stop")
    }
    setEvaluationActive(project.projectId(), active)
    out.println("evaluation session " + (if (active) "started" else "stopped"))
  }
}
