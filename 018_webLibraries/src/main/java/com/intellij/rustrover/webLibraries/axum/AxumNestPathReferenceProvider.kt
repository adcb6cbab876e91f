/*
 * Gives path literals a declaration-flagged root URL context. On resolve, it takes the paths that
 * collectNestCalls gathers from the nearest enclosing method call, or stays unchanged when there
 * is no such call.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsMethodCallExpr

internal class AxumNestPathReferenceProvider : AxumPathReferenceProvider() {
  override fun provideRootContext(litExpr: RsLitExpr): UrlPathContext {
    return UrlPathContext.emptyRoot()
      .withDeclarationFlag(true)
      .applyOnResolve {
        // resolve against the paths of the enclosing nest() calls
        PsiTreeUtil.getContextOfType(litExpr, RsMethodCallExpr::class.java, true)
          ?.let { collectNestCalls(it) }
          ?.let { this.withPaths(it) }
        ?: this
      }
  }
}
