/*
 * Coroutine body that clears an editor's multispot highlighting once focus has moved to a
 * component the editor does not allow; it does nothing when no highlighting is shown.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.CoroutineScope
import java.awt.Component

internal class RsMultispotUtilFocusLostHighlightingRemover(
    private val editor: Editor,
    private val currentFocus: Component,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (with(RsMultispotUtil) { editor.multispotHighlighting != null && !editor.hasAllowedFocus(currentFocus) }) {
            with(RsMultispotUtil) { editor.removeMultispotHighlighting() }
        }
    }
}
