@file:JvmName("OpenApiUtil")
package org.ixbetec.openapiext

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job

val isUnitTestMode: Boolean get() = ApplicationManager.getApplication().isUnitTestMode

/** True in the host's internal mode. */
val isInternal: Boolean get() = ApplicationManager.getApplication().isInternal

/** The parsed file of a document, or null when the document has no file or its language has no parser. */
fun Document.toPsiFile(project: Project): PsiFile? = PsiDocumentManager.getInstance(project).getPsiFile(this)

/**
 * A child scope of [cs] named [name] that ends when the editor is disposed; null for an editor already disposed.
 */
fun Editor.getScope(cs: CoroutineScope, name: String): CoroutineScope? {
    if (isDisposed) return null
    val scope = CoroutineScope(cs.coroutineContext + SupervisorJob(cs.coroutineContext.job) + CoroutineName(name))
    EditorUtil.disposeWithEditor(this) { scope.cancel() }
    return scope
}

@JvmName("getEditorScope")
fun getScope(editor: Editor, cs: CoroutineScope, name: String): CoroutineScope? = editor.getScope(cs, name)
