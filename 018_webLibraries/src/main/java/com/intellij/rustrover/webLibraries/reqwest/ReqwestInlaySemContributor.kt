/*
 * Attaches URL inlay hint sem elements to the URL argument of reqwest request calls, only in
 * projects whose crate graph contains reqwest. The combined pattern matches a string literal,
 * macro expression or path expression at a fixed argument index of three call shapes. Path
 * expressions pass only if they resolve to a `const` or `let` whose initializer is a string
 * literal or a std `format!`/`format_args!` call, checked with `nestedFormatString`.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.openapi.project.Project
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.rustrover.webLibraries.nthValueArgument
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemRegistrar
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMacroExpr
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.kind

/**
 * Registers request-URL inlay hint sem elements (see [UrlPathInlayHintsProviderSemElement])
 * for reqwest calls, when reqwest is in the crate graph.
 */
internal class ReqwestInlaySemContributor: SemContributor() {

    override fun isAvailable(project: Project): Boolean {
        return ReqwestCrateUtil.isReqwestInCrateGraph(project)
    }

    override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
        registrar.registerSemElementProvider(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, REQWEST_URL_INLAY_PATTERN) {
            // A smart pointer lets the sem element keep tracking the argument after the PSI is
            // rebuilt, rather than holding the raw element.
            val element = SmartPointerManager.createPointer(it)
            ReqwestUrlInlayHintsSemElement(element)
        }
    }
}

/**
 * PSI shapes accepted as the URL argument of `reqwest` request calls:
 *
 * - `<client>.get/post/put/patch/delete/head(url)` (argument 0);
 * - `<client>.request(method, url)` (argument 1);
 * - `reqwest::get(url)` / `reqwest::blocking::get(url)` (argument 0).
 *
 * The argument may be a string literal, a macro call, or a path referring to a constant or
 * `let` binding initialized with a string literal or a format macro.
 */
val REQWEST_URL_INLAY_PATTERN: ElementPattern<RsExpr> = StandardPatterns.or(
  inlayUrlArgumentPattern(reqwestClientHttpMethodCall, argIndex = 0),
  inlayUrlArgumentPattern(reqwestClientRequestCall, argIndex = 1),
  inlayUrlArgumentPattern(reqwestFreeGetCall, argIndex = 0),
)

/**
 * `withSuperParent(2, call)` requires the call to be the argument's grandparent, with the argument
 * list in between.
 */
private fun inlayUrlArgumentPattern(call: ElementPattern<out PsiElement>, argIndex: Int): ElementPattern<RsExpr> = StandardPatterns.or(
  stringLiteralExpr.nthValueArgument(argIndex).withSuperParent(2, call),
  PlatformPatterns.psiElement(RsMacroExpr::class.java).nthValueArgument(argIndex).withSuperParent(2, call),
  PlatformPatterns.psiElement(RsPathExpr::class.java).nthValueArgument(argIndex).withSuperParent(2, call).referencingReqwestUrlValue(),
)

/**
 * The check runs only after the path expression has already matched position and call shape.
 */
private fun PsiElementPattern.Capture<RsPathExpr>.referencingReqwestUrlValue(): PsiElementPattern.Capture<RsPathExpr> {
  return with(object : PatternCondition<RsPathExpr>("referencingReqwestUrlValue") {
    override fun accepts(t: RsPathExpr, context: ProcessingContext?): Boolean = referencesReqwestUrlValue(t)
  })
}

private fun referencesReqwestUrlValue(pathExpr: RsPathExpr): Boolean {
  // A pattern binding maps to the whole initializer of its enclosing `let`, so `let (a, b) = (x,
  // y)` yields a tuple and is rejected below.
  val initializer = when (val target = pathExpr.path.reference?.resolve()) {
    is RsConstant -> target.expr
    is RsPatBinding -> PsiTreeUtil.getContextOfType(target, RsLetDecl::class.java, true)?.expr
    else -> null
  }
  // Only one resolve step is taken: a `const` whose initializer is a path to another string
  // `const` is rejected here. `let url = 42;` is also rejected because the literal is not a
  // string.
  return when (initializer) {
    is RsLitExpr -> initializer.kind is RsLiteralKind.String
    is RsMacroExpr -> nestedFormatString(initializer.macroCall) != null
    else -> false
  }
}
