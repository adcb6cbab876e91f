/*
 * Application-level service that builds an intention action for an error in an Rs file, given the
 * error's smart file range and its description text.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.components.service
import com.intellij.psi.SmartPsiFileRange
import org.ixbetec.lang.core.psi.RsFile

interface RsNavigateToErrorFixService {
    companion object {
        fun getInstance(): RsNavigateToErrorFixService = service()
    }

    fun createFix(
        containingFile: RsFile,
        range: SmartPsiFileRange,
        errorDescription: String,
    ): IntentionAction
}
