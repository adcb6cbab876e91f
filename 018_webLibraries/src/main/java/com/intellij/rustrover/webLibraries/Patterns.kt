/*
 * Adds Rust-specific conditions to IntelliJ PSI element patterns: position as the n-th call
 * argument, the reference name, resolution to items from a KnownItems lookup or to literal
 * constants, and calls to known functions. Each extension attaches one PatternCondition through
 * `with`. Conditions therefore chain onto a Capture and run only when the combined pattern's
 * accepts is evaluated.
 */
package com.intellij.rustrover.webLibraries

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PsiElementPattern.Capture
import com.intellij.patterns.StringPattern
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.psi.RsCallExpr
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.ext.RsItemElement
import org.ixbetec.lang.core.psi.ext.RsReferenceElement
import org.ixbetec.lang.core.psi.ext.RsReferenceElementBase
import org.ixbetec.lang.core.resolve.KnownItems
import org.ixbetec.lang.core.resolve.knownItems

/** The [PsiElement] is first argument of a RsCallExpr or RsMethodCall. */
internal fun <I : RsExpr> Capture<I>.firstValueArgument(): Capture<I> =
  nthValueArgument(0)

/** The [PsiElement] is n-th argument of a RsCallExpr or RsMethodCall. */
internal fun <I : RsExpr> Capture<I>.nthValueArgument(index: Int): Capture<I> {
  // The debug name includes the index, so conditions for different positions stay distinguishable
  // when a pattern is printed.
  return with(object : PatternCondition<I>("nthValueArgument($index)") {
    override fun accepts(t: I, context: ProcessingContext?): Boolean {
      // This checks only that the direct parent is an argument list and that the element sits at
      // that slot. For `f(a, b)` with index 1, `b` matches and `a` does not. An out-of-range index
      // gives null, which never equals the element.
      return (t.parent as? RsValueArgumentList)
        ?.exprList
        ?.getOrNull(index) == t
    }
  })
}

/** Filters [RsReferenceElement] based on [RsReferenceElementBase.referenceName]. */
internal fun <I : RsReferenceElement> Capture<I>.withReferenceName(namePattern: StringPattern): Capture<I> {
  return with(object : PatternCondition<I>("referenceName") {
    override fun accepts(t: I, context: ProcessingContext?): Boolean {
      // An element without a reference name is rejected before the string pattern is consulted.
      val referenceName = (t as RsReferenceElementBase).referenceName ?: return false
      return namePattern.accepts(referenceName, context)
    }
  })
}

/**
 * True if this reference resolves to item returned by [knownItemReference].
 *
 * For example `it.referencingKnownItem({ it.getOrNull()?.Vec_new?.let { sequenceOf(it) } ?: emptySequence() })`.
 */
internal fun <I : RsReferenceElement> Capture<I>.referencingKnownItem(knownItemReference: (KnownItems) -> Sequence<RsItemElement>): Capture<I> {
  return with(object : PatternCondition<I>("knownItem") {
    override fun accepts(t: I, context: ProcessingContext?): Boolean {
      // An element with no reference is rejected without computing known items.
      val reference = (t as RsReferenceElement).reference ?: return false
      // The known items come from the element being tested, so the lambda sees the lookup for its
      // context. An empty sequence always yields false.
      return knownItemReference(t.knownItems).any { reference.isReferenceTo(it) }
    }
  })
}

/**
 * Accepts a path only when it resolves to a constant whose initializer is a literal expression.
 * For example, a path naming `const ROOT: &str = "/api";` matches, while a constant built from a
 * call, or a path that does not resolve, does not.
 */
internal fun Capture<RsPathExpr>.referencingConst(): Capture<RsPathExpr> {
  return with(object : PatternCondition<RsPathExpr>("referencing const") {
    override fun accepts(t: RsPathExpr, context: ProcessingContext?): Boolean {
      val resolved = t.path.reference?.resolve()
      return resolved is RsConstant && resolved.expr is RsLitExpr
    }
  })
}

/** True if this element is a call expression that calls method resolving to item [PsiElement] returned by [knownItemReference]. */
fun Capture<RsCallExpr>.callingKnownFunction(knownItemReference: (KnownItems) -> Sequence<RsItemElement>): Capture<RsCallExpr> {
  return with(object : PatternCondition<RsCallExpr>("callingKnownFunction") {
    override fun accepts(t: RsCallExpr, context: ProcessingContext?): Boolean {
      // Only a callee written as a path expression is considered. Method-call syntax and calls
      // through other expressions return false here.
      val path = (t.expr as? RsPathExpr)?.path ?: return false
      val reference = path.reference ?: return false
      with(path.knownItems) {
        // The call matches if its callee reference points to any of the supplied items.
        return knownItemReference(this).any { reference.isReferenceTo(it) }
      }
    }
  })
}
