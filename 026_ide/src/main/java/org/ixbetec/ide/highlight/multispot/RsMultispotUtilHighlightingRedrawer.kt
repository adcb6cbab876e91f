/*
 * Coroutine body that redraws an editor's multispot highlighting. When there is highlighting to
 * draw, it first waits out the debounce window after the last document change; null data is
 * redrawn at once.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class RsMultispotUtilHighlightingRedrawer(
    private val multispotHighlighting: RsMultispotUtil.MultispotHighlightingInfoData?,
    private val editor: Editor,
    private val project: Project,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (multispotHighlighting != null) {
            // Wait until 900 ms have passed since the last document change
            val documentChangedAt = with(RsMultispotUtil) { editor.documentChangedTime } ?: -RsMultispotUtil.DEBOUNCE_MS
            // For example, a change 300 ms ago gives a wait of DEBOUNCE_MS - 300. With no recorded
            // change, the fallback makes the result negative, so delay returns immediately.
            val delayTime = RsMultispotUtil.DEBOUNCE_MS - System.currentTimeMillis() + documentChangedAt
            delay(delayTime)
        }

        RsMultispotUtil.redrawMultispotHighlighting(project, editor, multispotHighlighting)
    }
}
