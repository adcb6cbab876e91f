/*
 * Supplies a single URL-path inlay hint for an Axum route expression held by a smart pointer.
 * computeUrlPathSegment turns the pointer into a literal expression and its path segment. The hint
 * is wrapped in LoggedUrlPathInlayHintDelegate so that it is counted as an AxumRoute inlay.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.inlay.PsiElementUrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.rustrover.webLibraries.LoggedUrlPathInlayHintDelegate
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsMethodCallExpr

internal class AxumNestInlayHintsSemElement(
  private val pointer: SmartPsiElementPointer<RsExpr>,
) : UrlPathInlayHintsProviderSemElement {
  override fun getInlayHints(): List<UrlPathInlayHint> {
    // When computeUrlPathSegment returns null, this element contributes no hints at all.
    val (literalExpr, urlPathSegment) = pointer.computeUrlPathSegment() ?: return emptyList()

    // The URL context marks the literal as a declaration and starts from an empty root plus the
    // segment. The nest prefix is resolved lazily: the search for an enclosing method call starts
    // above the literal itself, the paths that collectNestCalls gathers from that call are
    // applied, and the segment is appended to them. If there is no enclosing call, the context
    // stays unchanged.
    val inlayHint = LoggedUrlPathInlayHintDelegate(
      PsiElementUrlPathInlayHint(
        literalExpr,
        UrlPathContext.emptyRoot()
          .withDeclarationFlag(true)
          .subContext(urlPathSegment)
          .applyOnResolve {
            // prefix the segment with the paths of the enclosing nest() calls
            PsiTreeUtil.getContextOfType(literalExpr, RsMethodCallExpr::class.java, true)
              ?.let { collectNestCalls(it) }
              ?.let { this.withPaths(it) }
            ?.subContext(urlPathSegment)
            ?: this
          },
      ),
      RsWebLibrariesCounters.InlayType.AxumRoute,
    )

    return listOf(inlayHint)
  }
}
