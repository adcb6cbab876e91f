package org.ixbetec.ide.actions.macroTester

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.ixbetec.RsBundle
import javax.swing.JComponent

/** The output editor with a loading line above it while an expansion runs. */
class OutputEditorLoadingWrapper(editorComponent: JComponent) : BorderLayoutPanel() {
    private val loadingLabel = JBLabel(RsBundle.message("macro.tester.output.loading")).apply { isVisible = false }

    init {
        addToTop(loadingLabel)
        addToCenter(editorComponent)
    }

    val isLoading: Boolean get() = loadingLabel.isVisible

    /** Shows the loading line until [stopLoading] or until the scope of the update ends. */
    fun startLoading(scope: CoroutineScope) {
        loadingLabel.isVisible = true
        scope.coroutineContext[Job]?.invokeOnCompletion { javax.swing.SwingUtilities.invokeLater { stopLoading() } }
    }

    fun stopLoading() {
        loadingLabel.isVisible = false
    }
}
