/*
 * Keeps, for each registered editor showing an RsLanguage file, a map from range marker ids to
 * problem groups that highlighting code reads back. registerEditor runs under the write lock: it
 * creates the editor's map, drops it when the editor is disposed, and starts collecting the remote
 * multispot event flow in the editor's coroutine scope. handleEvent applies each full reset,
 * addition or removal to that map, then hops to the EDT so the editor's inline highlighting queue
 * reprocesses. getProblemGroup resolves a highlight to its range marker id and looks it up under
 * the read lock.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.editorId
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import fleet.rpc.client.durable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ixbetec.ide.highlight.multispot.RsMultispotRemoteApi.Event
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.utils.RsProblemGroup
import org.ixbetec.openapiext.getScope
import org.ixbetec.openapiext.toPsiFile

@Service(Service.Level.PROJECT)
class RsMultispotFrontendService(
    private val project: Project,
    private val cs: CoroutineScope,
) {
    /**
     * Inner maps are concurrent because event coroutines write them while highlighting reads them
     * under the read lock.
     */
    private val map = ConcurrentHashMap<Editor, ConcurrentHashMap<Long, RsProblemGroup>>()


    @RequiresWriteLock
    fun registerEditor(editor: Editor) {
        if (editor.isDisposed) return

        val document = editor.document
        val file = document.toPsiFile(project)
        // A null PSI file also fails this check, so unresolvable documents are skipped.
        if (file?.language !is RsLanguage) return

        ThreadingAssertions.assertWriteAccess()
        // Registering the same editor again replaces its map with an empty one.
        map[editor] = ConcurrentHashMap()

        EditorUtil.disposeWithEditor(editor) {
            map.remove(editor)
        }

        // When getScope yields null, nothing is collected and the map stays empty.
        editor.getScope(cs, "MultispotFrontend")?.launch {
            durable {
                RsMultispotRemoteApi.getInstance().getMultispotDataFlow(project.projectId(), editor.editorId()).collect {
                    handleEvent(editor, it)
                }
            }
        }
    }

    @RequiresReadLock
    fun getProblemGroup(editor: Editor, highlight: HighlightInfo): RsProblemGroup? {
        ThreadingAssertions.assertReadAccess()
        if (editor.isDisposed) return null
        val map = map[editor] ?: return null
        // Returns null for unregistered editors and for highlights without a range marker id.
        val rangeMarkerId = RsMultispotSupportService.getInstance(project).getRangeMarkerId(highlight) ?: return null
        return map[rangeMarkerId]
    }

    private suspend fun handleEvent(editor: Editor, event: Event) {
        val frontendService = RsMultispotSupportService.getInstance(project)
        when (event) {
            is Event.FullReset -> {
                // Builds the full replacement map before swapping it in whole, so readers never
                // see it half filled; models without a problem group are skipped.
                val newMap = readAction {
                    val newMap = ConcurrentHashMap<Long, RsProblemGroup>()
                    for (model in event.models) {
                        val problemGroup = frontendService.getProblemGroup(project, editor, model) ?: continue
                        newMap[model.rangeMarkerId] = problemGroup
                    }
                    newMap
                }
                map[editor] = newMap
                scheduleRefresh(editor)
            }
            is Event.Addition -> {
                val problemGroup = readAction { frontendService.getProblemGroup(project, editor, event.model) } ?: return
                // The safe call drops additions for editors whose map was already removed on
                // disposal.
                map[editor]?.put(event.model.rangeMarkerId, problemGroup)
                scheduleRefresh(editor)
            }
            is Event.Removal -> {
                map[editor]?.remove(event.rangeMarkerId)
                scheduleRefresh(editor)
            }
        }
    }

    private suspend fun scheduleRefresh(editor: Editor) {
        // The queue is touched only on the EDT; a null queue means no refresh.
        withContext(Dispatchers.EDT) {
            RsInlineHighlightingQueue.getOrCreate(project, editor)?.scheduleCaretEventProcessing()
        }
    }

    companion object {
        fun getInstance(project: Project): RsMultispotFrontendService = project.service()
    }
}
