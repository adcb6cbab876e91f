/*
 * Supplies the semantic elements behind URL-path inlay hints for Axum routing code. The three
 * providers share one key. Path arguments of Router `route` and `nest` calls become route or nest
 * elements. Async functions become handler elements when routers that reference them are found. A
 * shared helper turns a string literal, or a reference to a string constant, into a parsed URL
 * path paired with the expression that held it.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.rustrover.webLibraries.axum.AxumCrateUtil.isAxumInCrateGraph
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry
import com.intellij.rustrover.webLibraries.firstValueArgument
import com.intellij.rustrover.webLibraries.referencingConst
import com.intellij.rustrover.webLibraries.referencingKnownItem
import com.intellij.rustrover.webLibraries.withReferenceName
import com.intellij.semantic.SemContributor
import com.intellij.semantic.SemRegistrar
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.ext.isAsync
import org.ixbetec.lang.core.psi.kind
import org.ixbetec.lang.core.resolve.KnownItems

internal class AxumInlaySemContributor : SemContributor() {
  override fun isAvailable(project: Project): Boolean {
    // When this is false, none of the providers below run, so non-Axum projects get no hints.
    return project.isAxumInCrateGraph
  }

  override fun registerSemProviders(registrar: SemRegistrar, project: Project) {
    // Matches the shared route-path pattern, or a path expression that is the first value argument
    // of a `route` method call resolving to Axum's Router route, as long as the path references a
    // constant. The call sits two parents up because the argument's direct parent is the argument
    // list.
    registrar.registerSemElementProvider(
      UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY,
      StandardPatterns.or(
        AXUM_ROUTE_PATH_PATTERN,
        PlatformPatterns
          .psiElement(RsPathExpr::class.java)
          .firstValueArgument()
          .withSuperParent(
            2,
            PlatformPatterns
              .psiElement(RsMethodCall::class.java)
              .withReferenceName(StandardPatterns.string().oneOf("route"))
              .referencingKnownItem(KnownItems::axumRouterRoute),
          )
          .referencingConst(),
      )
    ) { AxumRouteInlayHintsSemElement(SmartPointerManager.createPointer(it)) }

    // Mirrors the route provider but for `nest` calls, so nested prefixes get their own element
    // type.
    registrar.registerSemElementProvider(
      UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY,
      StandardPatterns.or(
        AXUM_NEST_PATH_PATTERN,
        PlatformPatterns
          .psiElement(RsPathExpr::class.java)
          .firstValueArgument()
          .withSuperParent(
            2,
            PlatformPatterns
              .psiElement(RsMethodCall::class.java)
              .withReferenceName(StandardPatterns.string().oneOf("nest"))
              .referencingKnownItem(KnownItems::axumRouterNest)
          )
          .referencingConst()
      )
    ) { AxumNestInlayHintsSemElement(SmartPointerManager.createPointer(it)) }

    // Only async functions are considered. The factory returns null when findRoutersForFunction
    // yields an empty collection, so no hint element exists for unrouted functions.
    registrar.registerSemElementProvider(
      UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY,
      PlatformPatterns.psiElement(RsFunction::class.java).with(object : PatternCondition<RsFunction>("isAsync") {
        override fun accepts(t: RsFunction, context: ProcessingContext?): Boolean = t.isAsync
      })
    ) { fn ->
      findRoutersForFunction(fn)
        .takeIf { it.isNotEmpty() }
        ?.let {
          AxumHandlerInlayHintSemElement(SmartPointerManager.createPointer(fn), it)
        }
    }
  }
}

// Resolves a string literal or a reference to a string constant into its parsed URL path.
internal fun SmartPsiElementPointer<RsExpr>.computeUrlPathSegment(): Pair<RsExpr, UrlPath>? =
  element?.takeIf { it.isValid }
    ?.let { expr ->
      when (expr) {
        is RsLitExpr -> {
          // Non-string literals, and strings whose value cannot be read, produce no path.
          val kind = expr.kind as? RsLiteralKind.String ?: return null
          val value = kind.value ?: return null
          // If the literal's value offsets are unavailable, the entry falls back to an empty range
          // instead of failing.
          val range = kind.offsets.value ?: TextRange.EMPTY_RANGE

          PartiallyKnownString(listOf(StringEntry.Known(value, expr, range)))
        }
        is RsPathExpr -> {
          // Only constants whose initializer is itself a string literal are followed. For example,
          // with `const USERS: &str = "/users"`, the argument `USERS` parses as "/users".
          val const = expr.path.reference?.resolve() as? RsConstant ?: return null
          val litExpr = const.expr as? RsLitExpr ?: return null
          val kind = litExpr.kind as? RsLiteralKind.String ?: return null
          val value = kind.value ?: return null
          val range = kind.offsets.value ?: TextRange.EMPTY_RANGE

          // The known entry points at the constant's literal, so its range lies in the definition.
          // The pair still returns the original argument expression.
          PartiallyKnownString(listOf(StringEntry.Known(value, litExpr, range)))
        }
        else -> return null
      }
        .let { AXUM_URL_PARSER.parseUrlPath(it).urlPath }
        .let { expr to it }
    }
