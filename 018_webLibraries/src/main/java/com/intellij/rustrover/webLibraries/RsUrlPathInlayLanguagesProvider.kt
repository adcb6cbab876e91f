/*
 * Tells the URL path inlay infrastructure which Rust PSI elements may carry hints. An element
 * qualifies only when Axum or reqwest is in the project's crate graph and a cheap structural test
 * for that library matches. Axum candidates are async functions or the first argument of a `route`
 * or `nest` method call. Reqwest candidates are any expression directly inside an argument list.
 */
package com.intellij.rustrover.webLibraries

import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil.isAxumInCrateGraph
import com.intellij.lang.Language
import com.intellij.microservices.url.inlay.UrlPathInlayLanguagesProvider
import com.intellij.patterns.PsiElementPattern.Capture
import com.intellij.patterns.StandardPatterns.string
import com.intellij.psi.PsiElement
import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil
import com.intellij.rustrover.webLibraries.reqwest.ReqwestCrateUtil
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.ext.isAsync
import org.ixbetec.lang.core.psiElement

/**
 * For further performance improvement, only elements accepted by [axumLightPattern] / [reqwestLightPattern]
 * are suggested as potential candidates.
 */
class RsUrlPathInlayLanguagesProvider : UrlPathInlayLanguagesProvider {

  override val languages: Collection<Language> =
    listOf(RsLanguage)

  override fun getPotentialElementsWithHintsProviders(element: PsiElement): List<PsiElement> {
    val project = element.project
    // The crate-graph checks come first, so patterns are evaluated only for libraries the project
    // uses. In `.route("/users", get(h))`, the literal's parent is the argument list and its
    // grandparent is the `route` call, so it matches the Axum pattern.
    val isCandidate =
      (project.isAxumInCrateGraph && (element.isAsyncFn() || axumLightPattern.accepts(element))) ||
      (ReqwestCrateUtil.isReqwestInCrateGraph(project) && reqwestLightPattern.accepts(element))

    // The result is either the element itself or empty; no other elements are ever proposed.
    return when {
      isCandidate -> listOf(element)
      else -> emptyList()
    }
  }

  /**
   * First argument of a `route` or `nest` method call.
   */
  private val axumLightPattern: Capture<RsExpr> =
    psiElement<RsExpr>()
      .firstValueArgument()
      .withSuperParent(
        2, psiElement<RsMethodCall>()
          .withReferenceName(string().oneOf("route", "nest"))
      )

  /**
   * Any expression inside a call's argument list.
   */
  private val reqwestLightPattern: Capture<RsExpr> =
    psiElement<RsExpr>()
      .withParent(psiElement<RsValueArgumentList>())

  /**
   * A non-function yields null from the safe cast, and comparing with true turns that into false.
   */
  private fun PsiElement.isAsyncFn(): Boolean =
    (this as? RsFunction)?.isAsync == true
}
