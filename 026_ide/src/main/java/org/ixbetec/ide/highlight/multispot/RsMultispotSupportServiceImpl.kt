package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import org.ixbetec.lang.utils.RsProblemGroup
import org.ixbetec.openapiext.toPsiFile

/**
 * Finds a highlight's range marker id (its highlighter's) and turns the backend's data into live problem groups. A
 * serialized group is taken only for the text it was made for; its ranges become smart ranges of the editor's file.
 */
class RsMultispotSupportServiceImpl : RsMultispotSupportService {
    override fun getRangeMarkerId(highlight: HighlightInfo): Long? = highlight.highlighter?.id

    override fun getProblemGroup(project: Project, editor: Editor, model: RsMultispotDataModel): RsProblemGroup? =
        when (val group = model.problemGroup) {
            is RsMultispotDataModel.ProblemGroup.Direct -> group.problemGroup
            is RsMultispotDataModel.ProblemGroup.Serialized -> {
                val document = editor.document
                if (group.version.value != document.version().value || group.version.hash != document.version().hash) null
                else {
                    val file = document.toPsiFile(project)
                    group.model.upcast(object : RsProblemGroup.ModelRangeUpcaster {
                        override fun upcast(range: TextRange): SmartPsiFileRange? =
                            file?.let { SmartPointerManager.getInstance(project).createSmartPsiFileRangePointer(it, range) }
                    })
                }
            }
        }
}

/** The version of a document's text that serialized problem groups are made against: its length and hash. */
fun Document.version(): RsMultispotDataModel.DocumentVersion = text.let { RsMultispotDataModel.DocumentVersion(it.length, it.hashCode().toLong()) }
