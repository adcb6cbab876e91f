package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiFileRange
import org.ixbetec.RsBundle
import org.ixbetec.lang.core.psi.RsFile

/** Fixes that move the caret to the error a secondary spot belongs to. */
class RsNavigateToErrorFixServiceImpl : RsNavigateToErrorFixService {
    override fun createFix(containingFile: RsFile, range: SmartPsiFileRange, errorDescription: String): IntentionAction =
        NavigateToErrorFix(range, errorDescription)

    private class NavigateToErrorFix(private val range: SmartPsiFileRange, private val errorDescription: String) : IntentionAction {
        override fun getText(): String = RsBundle.message("intention.name.navigate.to.error", errorDescription)

        override fun getFamilyName(): String = RsBundle.message("intention.family.name.navigate.to.error")

        override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = range.range != null

        override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
            val target = range.range ?: return
            editor?.caretModel?.moveToOffset(target.startOffset)
        }

        override fun startInWriteAction(): Boolean = false
    }
}
