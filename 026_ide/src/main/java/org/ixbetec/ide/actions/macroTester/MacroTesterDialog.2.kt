package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import org.jetbrains.annotations.Nls
import org.ixbetec.RsBundle
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.macros.MacroExpansionContext.*
import org.ixbetec.lang.core.psi.RsCommonPsiFactory
import org.ixbetec.lang.core.psi.RsMacro
import javax.swing.JComponent

private const val CONTEXT_POPUP_WIDTH = 550
private const val CONTEXT_COMBOBOX_WIDTH = 150

/**
 * Parses a standalone copy of the vec! macro_rules definition; the result has no real file behind
 * it. Returns null only if the text yields no RsMacro child.
 */
internal fun createFakeVecMacro(project: Project): RsMacro? =
    PsiTreeUtil.getChildOfType(RsCommonPsiFactory(project, false).createFile("""
        macro_rules! vec {
            () => (
                Vec::new()
            );
            (${'$'}elem:expr; ${'$'}n:expr) => (
                Vec::from_elem(${'$'}elem, ${'$'}n)
            );
            ($(${'$'}x:expr),+ $(,)?) => (
                <[_]>::into_vec(
                    Box::new([$(${'$'}x),+])
                )
            );
        }
    """.trimIndent()), RsMacro::class.java)

/**
 * The label text always goes through the read-only bundle message, whatever readOnly is; readOnly
 * only changes the label colour.
 */
internal fun createLabeledEditorPanel(label: String, editorComponent: JComponent, readOnly: Boolean): JComponent {
    val panel = BorderLayoutPanel()
    val editorLabel = JBLabel(RsBundle.message("macro.tester.dialog.label.read.only", label)).apply {
        border = JBUI.Borders.empty(2, 4)
        if (readOnly) foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }
    panel.addToTop(editorLabel)
    panel.addToCenter(editorComponent)
    return panel
}

/**
 * The when is exhaustive over MacroExpansionContext, so adding a context fails compilation here
 * until it has a display name.
 */
@Nls
fun MacroExpansionContext.displayName(): String =
    when (this) {
        EXPR -> RsBundle.message("macro.tester.context.expr")
        PAT -> RsBundle.message("macro.tester.context.pat")
        TYPE -> RsBundle.message("macro.tester.context.type")
        STMT -> RsBundle.message("macro.tester.context.stmt")
        META_ITEM_VALUE -> RsBundle.message("macro.tester.context.meta.item.value")
        ITEM -> RsBundle.message("macro.tester.context.item")
    }

/**
 * Kept in step with displayName: each context needs a matching description key.
 */
@Nls
fun MacroExpansionContext.descriptionText(): String =
    when (this) {
        EXPR -> RsBundle.message("macro.tester.context.expr.description")
        PAT -> RsBundle.message("macro.tester.context.pat.description")
        TYPE -> RsBundle.message("macro.tester.context.type.description")
        STMT -> RsBundle.message("macro.tester.context.stmt.description")
        META_ITEM_VALUE -> RsBundle.message("macro.tester.context.meta.item.value.description")
        ITEM -> RsBundle.message("macro.tester.context.item.description")
    }
