// Stand-in for the backend process: the problems of a file are the ones reported with the typed command
// "rs-problem FILE START-END error|warning DESCRIPTION [; START-END SPOT DESCRIPTION]... [; connect START-END START-END]".
// Each becomes a daemon highlight of the file's document, and its problem group goes, serialized, to the editors of the document.
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.host.HostProject
import com.intellij.host.HostVirtualFile
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.editor.impl.findEditorOrNull
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import org.ixbetec.lang.utils.RsProblemGroup
import org.ixbetec.lang.utils.SecondarySpot
import org.ixbetec.lang.utils.SecondarySpotConnection
import org.ixbetec.lang.utils.SecondarySpotPointersData
import java.io.PrintStream
import java.nio.file.Path
import java.util.WeakHashMap

object RsMultispotBackendStandIn : RsMultispotRemoteApi {
    private val problems = WeakHashMap<Document, MutableStateFlow<Map<Long, RsMultispotDataModel>>>()

    private fun state(document: Document) = synchronized(problems) { problems.getOrPut(document) { MutableStateFlow(emptyMap()) } }

    override suspend fun getMultispotDataFlow(projectId: ProjectId, editorId: EditorId): Flow<RsMultispotRemoteApi.Event> = flow {
        val editor = editorId.findEditorOrNull() ?: return@flow
        var previous: Map<Long, RsMultispotDataModel>? = null
        state(editor.document).collect { now ->
            val before = previous
            if (before == null) emit(RsMultispotRemoteApi.Event.FullReset(now.values.toList()))
            else {
                for (id in before.keys - now.keys) emit(RsMultispotRemoteApi.Event.Removal(id))
                for ((id, model) in now) if (id !in before) emit(RsMultispotRemoteApi.Event.Addition(model))
            }
            previous = now
        }
    }

    /** The typed command; prints the id of the highlight it made. */
    @JvmStatic
    fun command(project: HostProject, argument: String, out: PrintStream) {
        val parts = argument.split(';').map { it.trim() }
        val head = parts[0].split(Regex("\\s+"), limit = 4)
        if (head.size < 4) {
            out.println("usage: rs-problem FILE START-END error|warning DESCRIPTION [; START-END SPOT DESCRIPTION]... [; connect START-END START-END]")
            return
        }
        val document = FileDocumentManager.getInstance().getDocument(HostVirtualFile.of(Path.of(project.basePath!!).resolve(head[0])))
            ?: run { out.println("no file ${head[0]}"); return }
        val range = range(head[1])
        val type = if (head[2] == "error") HighlightInfoType.ERROR else HighlightInfoType.WARNING
        val spots = parts.drop(1).filter { !it.startsWith("connect ") }.map { spot ->
            val (spotRange, text) = spot.split(Regex("\\s+"), limit = 2)
            SecondarySpot.Pointer.Model(text, text, range(spotRange))
        }
        val connection = parts.drop(1).firstOrNull { it.startsWith("connect ") }?.split(Regex("\\s+"))?.let {
            SecondarySpotConnection.Model(SecondarySpot.Pointer.Model("", "", range(it[1])), SecondarySpot.Pointer.Model("", "", range(it[2])))
        }
        val id = report(project, document, range, type, head[3], spots, connection)
        out.println("reported problem $id at ${range.startOffset}..${range.endOffset}")
    }

    /** Adds the problem to the document's highlights and its group to what the editors of the document get. */
    fun report(project: HostProject, document: Document, range: TextRange, type: HighlightInfoType, description: String,
               spots: List<SecondarySpot.Pointer.Model>, connection: SecondarySpotConnection.Model? = null): Long {
        val info = HighlightInfo.newHighlightInfo(type).range(range.startOffset, range.endOffset).descriptionAndTooltip(description).create()!!
        val highlighter = DocumentMarkupModel.forDocument(document, project, true).addRangeHighlighter(
            type.attributesKey, range.startOffset, range.endOffset, HighlighterLayer.ERROR, HighlighterTargetArea.EXACT_RANGE
        ) as RangeHighlighterEx
        BackgroundUpdateHighlightersUtil.associateInfoAndHighlighter(info, highlighter)
        val model = RsProblemGroup.Model(
            inlineDescription = description,
            secondarySpots = spots.takeIf { it.isNotEmpty() }?.let { SecondarySpotPointersData.Model(description, it, connection) },
            externalLinterState = null,
            errorCode = null,
        )
        state(document).update { it + (highlighter.id to RsMultispotDataModel.serialized(highlighter.id, document.version(), model)) }
        return highlighter.id
    }

    private fun range(text: String): TextRange = text.split('-').let { TextRange(it[0].toInt(), it[1].toInt()) }
}
