/*
 * Routes caret, mouse-hover and focus-loss events for one editor through a single coroutine, which
 * passes each one to the matching RsMultispotUtil handler. Events go into a shared flow that holds
 * only the newest one. collectLatest cancels the handling of an older event at its next suspension
 * point when a newer one arrives, so only the latest state is acted on. One queue is kept per
 * editor in its user data and is created on the EDT by getOrCreate. Its scope comes from getScope,
 * based on RsInlineDescriptionProcessorService's scope; when no scope is available, nothing is
 * stored and null is returned.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.EDT
import java.awt.Component
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.ixbetec.openapiext.getScope
import org.ixbetec.openapiext.isInternal
import org.ixbetec.openapiext.isUnitTestMode

class RsInlineHighlightingQueue private constructor(
    private val editor: Editor,
    private val project: Project,
    cs: CoroutineScope,
) {
    /**
     * A buffer of one with DROP_OLDEST means tryEmit never fails. If, say, a caret event and then
     * a hover event arrive before the collector takes one, the caret event is dropped and only the
     * hover is handled.
     */
    private val processingQueue = MutableSharedFlow<Event>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // The collector lives as long as the given scope, so cancelling that scope stops all event
        // handling for this editor.
        cs.launch {
            processingQueue.collectLatest(::processEvent)
        }
    }

    fun scheduleMouseHoverEventProcessing(info: HighlightInfo) {
        processingQueue.tryEmit(Event.MouseHoverEvent(info))
    }

    fun scheduleCaretEventProcessing(forceRemoveHighlighting: Boolean = false) {
        processingQueue.tryEmit(Event.CaretEvent(forceRemoveHighlighting))
    }

    fun scheduleFocusLostEventProcessing(currentFocus: Component) {
        processingQueue.tryEmit(Event.FocusLostEvent(currentFocus))
    }

    private suspend fun processEvent(event: Event) {
        when (event) {
            is Event.CaretEvent -> {
                RsMultispotUtil.processCaretEvent(project, editor, event.forceRemoveHighlighting)
            }
            is Event.MouseHoverEvent -> {
                RsMultispotUtil.processMouseHoverEvent(project, editor, event.info)
            }
            is Event.FocusLostEvent -> {
                RsMultispotUtil.processFocusLostEvent(editor, event.currentFocus)
            }
        }
    }

    private sealed class Event {
        data class MouseHoverEvent(val info: HighlightInfo): Event()
        data class CaretEvent(val forceRemoveHighlighting: Boolean): Event()
        data class FocusLostEvent(val currentFocus: Component): Event()
    }

    companion object {
        @RequiresEdt(generateAssertion = false)
        fun getOrCreate(project: Project, editor: Editor): RsInlineHighlightingQueue? {
            // The EDT check is only enforced in tests and internal mode
            if ((isUnitTestMode || isInternal) && !EDT.isCurrentThreadEdt()) throw AssertionError("Assertion failed")
            // An editor owned by a different project yields null rather than a queue bound to the
            // wrong project.
            if (editor.project != project) return null
            return editor.getOrPut(KEY) {
                // Returning null here leaves the key unset, so a later call tries again to get a
                // scope.
                val scope = getScopeForEditor(project, editor) ?: return@getOrPut null
                RsInlineHighlightingQueue(editor, project, scope)
            }
        }

        @RequiresEdt(generateAssertion = false)
        fun getOrCreate(editor: Editor): RsInlineHighlightingQueue? {
            // The EDT check is only enforced in tests and internal mode
            if ((isUnitTestMode || isInternal) && !EDT.isCurrentThreadEdt()) throw AssertionError("Assertion failed")
            // Editors without a project never get a queue.
            val project = editor.project ?: return null
            return editor.getOrPut(KEY) {
                val scope = getScopeForEditor(project, editor) ?: return@getOrPut null
                RsInlineHighlightingQueue(editor, project, scope)
            }
        }

        @RequiresEdt(generateAssertion = false)
        private fun getScopeForEditor(project: Project, editor: Editor): CoroutineScope? {
            return getScope(editor, project.service<RsInlineDescriptionProcessorService>().cs, "RsInlineDescriptionProcessor")
        }

        /** Stores the computed value only when it is not null. */
        private inline fun <T> UserDataHolder.getOrPut(key: Key<T>, defaultValue: () -> T?): T? {
            val data = getUserData(key)
            if (data != null) return data
            // A null from the factory returns early without writing, so no null is ever stored
            // under the key.
            val value = defaultValue() ?: return null
            putUserData(key, value)
            return value
        }

        /**
         * Both getOrCreate overloads share this key, so for a given editor they return the same
         * instance.
         */
        private val KEY = Key.create<RsInlineHighlightingQueue>("org.ixbetec.ide.highlight.multispot.RsInlineDescriptionProcessor")
    }
}
