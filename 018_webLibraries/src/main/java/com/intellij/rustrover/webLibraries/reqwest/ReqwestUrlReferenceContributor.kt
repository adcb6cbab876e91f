/*
 * Recognizes string literals passed as the URL of reqwest client calls and works out what URL
 * tooling needs to know about them. Patterns match the URL argument of a client HTTP-method call,
 * a request call or the free get function, whether the literal is passed directly or inside a
 * format macro. Helpers then find the real call argument, the HTTP method, and the body content
 * types from the builder chain that follows the call. They also narrow references so they stay
 * clear of format placeholders.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.rustrover.webLibraries.callingKnownFunction
import com.intellij.rustrover.webLibraries.nthValueArgument
import com.intellij.rustrover.webLibraries.referencingKnownItem
import com.intellij.rustrover.webLibraries.withReferenceName
import com.intellij.util.ProcessingContext
import org.ixbetec.lang.core.RsPsiPattern
import org.ixbetec.lang.core.psi.RsCallExpr
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFormatMacroArg
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMacroCall
import org.ixbetec.lang.core.psi.RsMacroExpr
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsTryExpr
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.kind
import org.ixbetec.lang.core.psiElement
import org.ixbetec.lang.core.resolve.knownItems
import org.ixbetec.lang.core.types.inference
import org.ixbetec.lang.core.types.ty.Ty
import org.ixbetec.lang.core.types.ty.TyAdt
import org.ixbetec.lang.core.types.ty.TyFunctionBase
import org.ixbetec.lang.core.types.type

class ReqwestUrlReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // One provider serves all three URL patterns, registered at priority -100.0.
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(RsLitExpr::class.java).andOr(
        PlatformPatterns.psiElement(RsLitExpr::class.java).andOr(HTTP_METHOD_URL_PATTERN, REQUEST_URL_PATTERN),
        FREE_GET_URL_PATTERN
      ),
      ReqwestUrlReferenceProvider(),
      -100.0
    )
  }
}

/**
 * Matches get, post, put, patch, delete or head method calls whose target resolves to a known
 * reqwest client HTTP-method function.
 */
val reqwestClientHttpMethodCall: PsiElementPattern.Capture<RsMethodCall>
  get() = psiElement<RsMethodCall>()
    .withReferenceName(StandardPatterns.string().oneOf("get", "post", "put", "patch", "delete", "head"))
    .referencingKnownItem(ReqwestUrlReferenceContributorReqwestClientHttpMethodCallClosure)

val reqwestClientRequestCall: PsiElementPattern.Capture<RsMethodCall>
  get() = psiElement<RsMethodCall>()
    .withReferenceName(StandardPatterns.string().oneOf("request"))
    .referencingKnownItem(ReqwestUrlReferenceContributorReqwestClientRequestCallClosure)

val reqwestFreeGetCall: PsiElementPattern.Capture<RsCallExpr>
  get() = psiElement<RsCallExpr>()
    .callingKnownFunction(ReqwestUrlReferenceContributorReqwestFreeGetCallClosure)

internal val HTTP_METHOD_URL_PATTERN: PsiElementPattern.Capture<RsLitExpr> = urlArgumentPattern(reqwestClientHttpMethodCall, 0)
/**
 * Index 1 because request takes the HTTP method first, while the other calls take the URL first.
 */
internal val REQUEST_URL_PATTERN: PsiElementPattern.Capture<RsLitExpr> = urlArgumentPattern(reqwestClientRequestCall, 1)
internal val FREE_GET_URL_PATTERN: PsiElementPattern.Capture<RsLitExpr> = urlArgumentPattern(reqwestFreeGetCall, 0)

/**
 * A literal matches in one of two ways. It can be the argument itself, two levels below the call
 * (literal, argument list, call). Or it can sit inside a format macro argument whose macro
 * expression, four levels up, is the argument, e.g. client.get(format!("{}/users", base)).
 */
private fun urlArgumentPattern(call: ElementPattern<out PsiElement>, argIndex: Int): PsiElementPattern.Capture<RsLitExpr> = psiElement<RsLitExpr>()
  .andOr(
    stringLiteralExpr
      .nthValueArgument(argIndex)
      .withSuperParent(2, call),
    stringLiteralExpr
      .withParent(psiElement<RsFormatMacroArg>())
      .withSuperParent(
        4,
        psiElement<RsMacroExpr>()
          .nthValueArgument(argIndex)
          .withSuperParent(2, call)
      )
  )

/**
 * Only literals of string kind pass, so other literals in the URL position get no references.
 */
val stringLiteralExpr: PsiElementPattern.Capture<RsLitExpr>
  get() = RsPsiPattern.literal.with(object : PatternCondition<RsLitExpr>("reqwestUrlStringLiteral") {
    override fun accepts(litExpr: RsLitExpr, context: ProcessingContext?): Boolean {
      return litExpr.kind is RsLiteralKind.String
    }
  })

/**
 * Shared by the inlay hint and the reference injector, so both split URLs the same way.
 */
val REQWEST_URL_PARSER: UrlPksParser = UrlPksParser()

/**
 * Returns the reference unchanged when no placeholder touches its range. Otherwise it shrinks the
 * range to the longest uncovered stretch, or returns null when nothing is left. References that
 * are not PsiReferenceBase keep their range.
 */
internal fun PsiReference.trimmedOutsidePlaceholders(placeholders: List<TextRange>): PsiReference? {
  val range = rangeInElement
  if (placeholders.none { it.intersects(range) }) return this

  val largestGap = largestGap(range, placeholders) ?: return null
  if (largestGap != range && this is PsiReferenceBase<*>) {
    setRangeInElement(largestGap)
  }
  return this
}

/**
 * Scans the clipped placeholder pieces in start order, tracking the longest gap. Example: range
 * 0..20 with placeholders 5..8 and 12..14 gives gaps 0..5, 8..12 and 14..20, so 14..20 wins. On a
 * tie the earlier gap is kept.
 */
private fun largestGap(range: TextRange, placeholders: List<TextRange>): TextRange? {
  if (range.isEmpty) return null
  val covered = placeholders
    .mapNotNull { range.intersection(it)?.takeIf { part -> !part.isEmpty } }
    .sortedBy { it.startOffset }

  var best: TextRange? = null
  var gapStart = range.startOffset
  for (segment in covered) {
    if (segment.startOffset > gapStart) {
      best = longer(best, TextRange(gapStart, segment.startOffset))
    }
    // maxOf stops gapStart moving back when one placeholder lies inside an earlier one.
    gapStart = maxOf(gapStart, segment.endOffset)
  }
  if (gapStart < range.endOffset) {
    best = longer(best, TextRange(gapStart, range.endOffset))
  }
  return best
}

private fun longer(current: TextRange?, candidate: TextRange): TextRange =
  if (current == null || candidate.length > current.length) candidate else current

/**
 * Gives the literal itself when it is passed directly, or the enclosing macro expression for a
 * format macro argument. Any other parent gives null.
 */
internal fun reqwestUrlArgument(litExpr: RsLitExpr): RsExpr? =
  when (val parent = litExpr.parent) {
    is RsValueArgumentList -> litExpr
    is RsFormatMacroArg -> PsiTreeUtil.getContextOfType(litExpr, RsMacroCall::class.java, true)?.parent as? RsMacroExpr
    else -> null
  }

/**
 * Method calls other than request give their name uppercased, e.g. post gives POST. A request call
 * reads the method from its first argument, and a plain function call gives GET.
 */
fun reqwestHttpMethod(urlArgument: RsExpr): String? {
  val argList = urlArgument.parent as? RsValueArgumentList ?: return null
  return when (val call = argList.parent) {
    is RsMethodCall -> when (call.referenceName) {
      "request" -> extractHttpMethod(argList.exprList.getOrNull(0))
      else -> call.referenceName.uppercase()
    }

    is RsCallExpr -> "GET"
    else -> null
  }
}

/**
 * Walks forward from the request call through the builder chain, e.g.
 * client.post(u).json(&b).send() visits post, then json, then send. A chained call adds its mapped
 * content type only if its name is a key of REQWEST_BODY_CONTENT_TYPES and it resolves to a known
 * builder body method. Same-named user methods therefore add nothing.
 */
fun reqwestContentTypes(urlArgument: RsExpr): Set<String> {
  val requestCall = urlArgument.parent?.parent as? RsMethodCall ?: return emptySet()
  val requestExpr = requestCall.parent as? RsMethodCallExpr ?: return emptySet()
  val builderMethods = urlArgument.knownItems.reqwestRequestBuilderBodyMethods.toSet()
  return generateSequence<RsExpr>(requestExpr) { it.nextBuilderExpr() }
    .drop(1)                    // skip the request call itself
    .filterIsInstance<RsMethodCallExpr>()
    .mapNotNull { chained ->
      REQWEST_BODY_CONTENT_TYPES[chained.methodCall.referenceName]
        ?.takeIf { chained.methodCall.reference?.resolve() in builderMethods }
    }
    .toSet()
}

/**
 * Finds the next link of the chain: the method call this expression is the receiver of, or a call
 * that takes it as an argument and returns a request builder, e.g. a helper fn auth(rb:
 * RequestBuilder) -> RequestBuilder. Method signatures are checked at argIndex + 1, past the
 * receiver.
 */
private fun RsExpr.nextBuilderExpr(): RsExpr? = when (val parent = parent) {
  is RsMethodCallExpr if parent.receiver == this                                       -> parent
  is RsValueArgumentList -> {
    val argIndex = parent.exprList.indexOf(this)
    when (val call = parent.parent) {
      is RsCallExpr                                                                     -> call.takeIf { it.expr.type.isBuilderPreserving(argIndex) }
      is RsMethodCall if (call.parent as? RsMethodCallExpr) != null                    ->
        (call.parent as RsMethodCallExpr).takeIf { call.inference?.getResolvedMethodType(call).isBuilderPreserving(argIndex + 1) }
      else                                                                              -> null
    }
  }
  else                                                                                 -> null
}

/**
 * A null or non-function type, an out-of-range index, or a return or parameter type that is not a
 * builder all give false.
 */
private fun Ty?.isBuilderPreserving(parameterIndex: Int): Boolean {
  val signature = this as? TyFunctionBase ?: return false
  if (!signature.retType.isReqwestRequestBuilder()) return false
  val parameterType = signature.paramTypes.getOrNull(parameterIndex) ?: return false
  return parameterType.isReqwestRequestBuilder()
}

private fun Ty.isReqwestRequestBuilder(): Boolean {
  val item = (this as? TyAdt)?.item ?: return false
  return item.knownItems.reqwestRequestBuilderTypes.contains(item)
}

/**
 * After unwrapping, a path to a known method constant yields the constant's name. A known
 * from_bytes call on a byte-string literal yields the literal uppercased, e.g. b"patch" gives
 * PATCH. Anything else gives null.
 */
private fun extractHttpMethod(methodArg: RsExpr?): String? {
  val expr = unwrapResultExpr(methodArg ?: return null)
  return when (expr) {
    is RsPathExpr -> {
      val resolved = expr.path.reference?.resolve() as? RsConstant ?: return null
      if (resolved in expr.knownItems.reqwestMethodConsts) resolved.name else null
    }

    is RsCallExpr -> {
      val fnRef = (expr.expr as? RsPathExpr)?.path
      if (fnRef?.referenceName != "from_bytes") return null
      val fn = fnRef.reference?.resolve() as? RsFunction ?: return null
      if (fn !in expr.knownItems.reqwestMethodFromBytes) return null
      val arg = expr.valueArgumentList.exprList.firstOrNull() as? RsLitExpr ?: return null
      (arg.kind as? RsLiteralKind.String)?.takeIf { it.isByte }?.value?.uppercase() ?: return null
    }

    else -> null
  }
}

// Strips `?`, `Result::unwrap` and `Result::expect` wrappers around an expression.
private fun unwrapResultExpr(expr: RsExpr): RsExpr {
  var current = expr
  // Loops because wrappers can stack, e.g. x.unwrap()? takes two passes. unwrap or expect counts
  // only when it resolves to Result's own method.
  while (true) {
    current = when (val c = current) {
      is RsTryExpr -> c.expr
      is RsMethodCallExpr if c.methodCall.referenceName == "unwrap"
                             && c.methodCall.reference?.resolve() == c.methodCall.knownItems.resultUnwrap -> c.receiver
      is RsMethodCallExpr if c.methodCall.referenceName == "expect"
                             && c.methodCall.reference?.resolve() == c.methodCall.knownItems.resultExpect -> c.receiver
      else -> return current
    }
  }
}
