package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemRegistrar
import org.ixbetec.lang.core.psi.RsExpr

/**
 * Registers request-URL inlay hint sem elements (see [UrlPathInlayHintsProviderSemElement])
 * for reqwest calls, when reqwest is in the crate graph.
 */
internal class ReqwestInlaySemContributor: SemContributor() {

    /**
     * The contributor is skipped entirely when reqwest is absent, avoiding pattern matching on
     * every project.
     */
    override fun isAvailable(project: Project): Boolean {
        return ReqwestCrateUtil.isReqwestInCrateGraph(project)
    }

    override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
        registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, REQWEST_URL_INLAY_PATTERN) {
            val expr = it as RsExpr
            // A smart pointer keeps the sem element valid across PSI reparses instead of holding
            // the expression directly.
            val element = SmartPointerManager.createPointer(expr)
            ReqwestUrlInlayHintsSemElement(element)
        }
    }
}
