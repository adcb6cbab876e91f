package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.hints.settings.InlayProviderSettingsModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.components.BorderLayoutPanel
import org.ixbetec.RsBundle
import org.ixbetec.ide.settings.RsCodeInsightSettings.InlineHintsStyle
import org.ixbetec.lang.RsLanguage
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

/** The highlighters and inlays a settings page's preview shows; disposing removes them. */
class InlineDescriptionStub(val highlighters: List<RangeHighlighter>, val inlays: List<Inlay<*>>) : Disposable {
    override fun dispose() {
        highlighters.forEach { it.dispose() }
        inlays.forEach { it.dispose() }
    }
}

/**
 * An inlay settings page for one kind of inline problem text: on or off and its style, kept in the given settings
 * properties, with a preview of the page's sample code that follows the chosen style.
 */
abstract class RsInlineErrorsProviderSettingsModelBase(
    id: String,
    override val name: String,
    override val description: String?,
    private val enabledProperty: KMutableProperty0<Boolean>,
    private val styleProperty: KMutableProperty0<InlineHintsStyle>,
    private val note: String? = null,
) : InlayProviderSettingsModel(enabledProperty.get(), id, RsLanguage) {

    class UiData(val styleComboBox: ComboBox<InlineHintsStyle>)

    val uiData: UiData = UiData(ComboBox(InlineHintsStyle.entries.toTypedArray()).apply { item = styleProperty.get() })

    abstract override val previewText: String

    /** Adds the sample problem of the page to the preview editor. */
    abstract fun addStub(editor: Editor): InlineDescriptionStub

    private var stub: InlineDescriptionStub? = null

    /** The preview editor, made with the page's component. */
    var previewEditor: Editor? = null
        private set

    override val component: JComponent by lazy {
        val editor = EditorFactory.getInstance().createViewer(EditorFactory.getInstance().createDocument(previewText), null)
        previewEditor = editor
        stub = addStub(editor)
        uiData.styleComboBox.addActionListener {
            stub?.dispose()
            stub = addStub(editor)
        }
        BorderLayoutPanel(0, 4).apply {
            addToTop(JPanel(FlowLayout(FlowLayout.LEFT)).apply {
                add(JBLabel(RsBundle.message("settings.rust.inlay.style")))
                add(uiData.styleComboBox)
                note?.let { add(JBLabel(it)) }
            })
            addToCenter(editor.component)
        }
    }

    override fun apply() {
        enabledProperty.set(isEnabled)
        styleProperty.set(uiData.styleComboBox.item)
    }

    override fun isModified(): Boolean = isEnabled != enabledProperty.get() || uiData.styleComboBox.item != styleProperty.get()

    override fun reset() {
        isEnabled = enabledProperty.get()
        uiData.styleComboBox.item = styleProperty.get()
    }
}
