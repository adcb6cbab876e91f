/*
 * Derives URL paths and per-handler route data for axum routers from Rust PSI. Path strings become
 * UrlPath values, with `{name}` read as variables and `{*rest}` as an undefined placeholder.
 * collectNestCalls walks outward from a route call through nest and merge calls, function return
 * values and let bindings, putting each nest prefix in front of the path; the lookup for each
 * anchor is cached until Rust code or structure changes. extractRouteMethodsAndHandlerRefs turns a
 * method-router expression into (HTTP method, handler expression) pairs, and
 * resolveRefAndGroupByHandler groups those pairs by resolved handler. extractInfoFromHandlerDecl
 * then reads a handler's extractor parameters to infer its accepted content types, its query
 * parameters and whether it upgrades to a WebSocket.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlConversionConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlSpecialSegmentMarker
import com.intellij.microservices.url.references.UrlExtractors
import com.intellij.microservices.url.references.chopTrailingEmptyBlock
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.addIfNotNull
import org.ixbetec.ide.refactoring.findBinding
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.macros.findExpansionElements
import org.ixbetec.lang.core.psi.RsCallExpr
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsMacroBodyIdent
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.rustStructureModificationTracker
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.contexts
import org.ixbetec.lang.core.psi.ext.existsAfterExpansion
import org.ixbetec.lang.core.psi.ext.expandedFields
import org.ixbetec.lang.core.psi.ext.isMethod
import org.ixbetec.lang.core.psi.ext.name
import org.ixbetec.lang.core.psi.ext.queryAttributes
import org.ixbetec.lang.core.psi.ext.receiver
import org.ixbetec.lang.core.psi.ext.stringValue
import org.ixbetec.lang.core.psi.ext.superItem
import org.ixbetec.lang.core.psi.ext.ty
import org.ixbetec.lang.core.resolve.KnownItems
import org.ixbetec.lang.core.resolve.knownItems
import org.ixbetec.lang.core.types.type
import org.ixbetec.lang.core.types.ty.TyAdt
import org.ixbetec.lang.core.types.ty.TyClosure
import org.ixbetec.lang.core.types.ty.TyFnDef
import org.ixbetec.lang.core.types.ty.TyFunctionBase
import org.ixbetec.lang.doc.documentation

/**
 * Variable segments are recognised by extractAxumPathSegment, query strings are not split off, and
 * a path with no scheme is accepted, so a bare route such as `/users/{id}` parses.
 */
val AXUM_URL_PARSER = UrlPksParser(parseVariable = ::extractAxumPathSegment, parseQueryParameters = false).apply { this.shouldHaveScheme = false }
/**
 * A segment written as `{*...}` is a catch-all and becomes an undefined placeholder rather than a
 * named variable.
 */
private val AXUM_WILDCARD_MARKER = UrlSpecialSegmentMarker("{*", "}")

fun String.parseAxumPath(): UrlPath =
  AXUM_URL_PARSER.parseUrlPath(PartiallyKnownString(this)).urlPath.chopTrailingIfNeeded()

/**
 * Removes a trailing empty segment unless the path is exactly one empty segment, which is kept so
 * the path does not collapse to no segments; an empty segment list still goes through
 * chopTrailingEmptyBlock.
 */
private fun UrlPath.chopTrailingIfNeeded(): UrlPath {
  val shouldChop = segments.singleOrNull()?.isEmpty() != true
  return if (shouldChop) chopTrailingEmptyBlock() else this
}

/**
 * The wildcard form is tried before plain brace variables, and a segment that matches neither is
 * kept as Exact text.
 */
internal fun extractAxumPathSegment(segment: String): UrlPath.PathSegment =
  UrlExtractors.extractPlaceholderAsUndefined(segment, AXUM_WILDCARD_MARKER)
  ?: UrlExtractors.extractPathVariable(segment, UrlConversionConstants.SPRING_LIKE_PATH_VARIABLE_BRACES)
  ?: UrlPath.PathSegment.Exact(segment)

/**
 * Searches breadth-first outward from a route call and returns each distinct full prefix under
 * which that call is mounted. A Nest step puts its prefix in front of the path, while an
 * AnotherAnchor step (merge, return value, binding) keeps the path as it is. A branch ends and
 * records its path when it has no anchor or no parent contexts, or when it reaches depthLimit,
 * which bounds the walk even if anchors lead back to each other.
 */
fun collectNestCalls(
  startingFrom: RsMethodCallExpr,
  depthLimit: Int = 10,
): List<UrlPath> {
  // Each entry holds the anchor still to explore, the path collected so far below that anchor, and
  // the number of steps taken.
  val todo = ArrayDeque<Triple<RouterContextAnchor?, UrlPath, Int>>()
  todo.add(Triple(RouterContextAnchor.fromCallExpr(startingFrom), UrlPath.EMPTY, 0))

  // A linked set drops duplicate paths reached along different branches and keeps the order in
  // which they were found.
  val results = linkedSetOf<UrlPath>()
  while (todo.isNotEmpty()) {
    val (anchor, path, depth) = todo.removeFirst()

    if (depth >= depthLimit) {
      results.add(path)
      continue
    }

    val parentNests = anchor?.let { getRouterContexts(it) }

    // A null anchor or no parent contexts means nothing mounts this router any further up, so the
    // accumulated path is final.
    if (parentNests.isNullOrEmpty()) {
      results.add(path)
    }
    else {
      // Example: if the anchor sits inside `.nest("/api", inner)`, the result is a Nest with
      // prefix /api, so the next entry's path is /api followed by the path collected so far, and
      // the nest call itself becomes the next anchor whose contexts are explored.
      todo.addAll(parentNests.map { nextCtx ->
        when (nextCtx) {
          is RouterContext.AnotherAnchor -> Triple(nextCtx.anchor, path, depth + 1)
          is RouterContext.Nest -> Triple(RouterContextAnchor.fromCallExpr(nextCtx.nestCall), nextCtx.nestPath.appendPath(path), depth + 1)
        }
      })
    }
  }

  return results.toList()
}

/**
 * Drops a leading empty segment so that joining two paths leaves no empty segment at the join.
 */
private fun List<UrlPath.PathSegment>.dropFirstIfEmpty() =
  this.firstOrNull()?.let { if (it.isEmpty()) this.subList(1, this.size) else this } ?: this

/**
 * An empty side returns the other side unchanged, so UrlPath.EMPTY acts as the neutral starting
 * value that collectNestCalls begins with.
 */
fun UrlPath.appendPath(path: UrlPath): UrlPath =
  when {
    this.segments.isEmpty() -> path
    path.segments.isEmpty() -> this
    else -> UrlPath(this.segments + path.segments.dropFirstIfEmpty()).chopTrailingIfNeeded()
  }

private val PARENT_NESTS_CACHE_KEY = Key.create<CachedValue<List<RouterContext>>>("org.ixbetec.webLibraries.axum.parent.nests")

/**
 * Finds what directly contains the router that the anchor stands for: the call sites of a function
 * that returns it, the nest or merge call itself, or the uses of a let-bound variable. The list is
 * cached on the anchor's element and recomputed after any Rust PSI change or Rust structure
 * change.
 */
private fun getRouterContexts(anchor: RouterContextAnchor): List<RouterContext> = CachedValuesManager.getCachedValue(anchor.anchor, PARENT_NESTS_CACHE_KEY) {
  val result: List<RouterContext> = when (anchor) {
    is RouterContextAnchor.Return -> {
      // For a method that has a super item, usages are searched on that declaration so calls made
      // through it are found; free functions, and methods without a super item, are searched as
      // they are.
      val superItem = if (anchor.function.isMethod) anchor.function.superItem ?: anchor.function else anchor.function

      // At each call site, the nearest enclosing call or method-call expression is taken as the
      // router value there.
      anchor.findContextsInUsages(superItem) { element ->
        element.contexts.firstOrNull { it is RsCallExpr || it is RsMethodCallExpr } as? RsExpr
      }
    }

    is RouterContextAnchor.DirectNestCall -> {
      // Nest is tried before merge, and a call that is neither gives an empty list.
      listOfNotNull(
        extractNestInfoFromNestCall(anchor.rsMethodCall)
        ?: extractMergeInfoFromNestCall(anchor.rsMethodCall))
    }

    is RouterContextAnchor.LetBinding -> {
      // Without a binding there is no variable whose usages could be searched, so the result is
      // empty.
      val patBinding = findBinding(anchor.decl)

      if (patBinding != null) {
        // Each use maps to its enclosing path expression, the element itself included, which is
        // the reference to the variable.
        anchor.findContextsInUsages(patBinding) { element ->
          PsiTreeUtil.getContextOfType(element, RsPathExpr::class.java, false)
        }
      }
      else {
        emptyList()
      }
    }
  }


  val project = anchor.anchor.project
  CachedValueProvider.Result(
    result,
    PsiModificationTracker.getInstance(project).forLanguage(RsLanguage),
    project.rustStructureModificationTracker
  )
}

/**
 * For each usage of usageTarget, the expression picked by contextFromUsage is first tried as an
 * argument of a nest or merge call, and otherwise becomes a new anchor. A new anchor equal to this
 * one is dropped, so a usage that leads back to the same anchor does not loop.
 */
private inline fun RouterContextAnchor.findContextsInUsages(
  usageTarget: RsElement,
  contextFromUsage: (PsiElement) -> RsExpr?
): List<RouterContext> {
  // The reference search is limited to the target's use scope.
  val refs = ReferencesSearch.search(usageTarget, usageTarget.useScope).findAll()
  return getElementsExpansionAware(refs).mapNotNull { element ->
    val callParent = contextFromUsage(element)

    callParent?.let { potentialNestArg ->
      extractNextContextFromArgument(potentialNestArg)
      ?: RouterContextAnchor.fromCallExpr(potentialNestArg)?.takeIf { it != this@findContextsInUsages }?.let { RouterContext.AnotherAnchor(it) }
    }
  }
}

/**
 * Plain references are kept as they are. References inside macro bodies, or ones absent after
 * expansion, are replaced by their elements in the macro expansions, or by nothing when there are
 * no expansions.
 */
private fun getElementsExpansionAware(refs: Collection<PsiReference>): List<PsiElement> {
  return refs.flatMap { ref ->
    if (ref.getElement() !is RsMacroBodyIdent && ref.element.existsAfterExpansion) {
      listOf(ref.getElement())
    }
    else {
      ref.getElement().findExpansionElements() ?: listOf()
    }
  }
}

/**
 * Recognises `receiver.nest(path, router)` only when it resolves to axum's Router nest; the cheap
 * name check runs before resolution.
 */
private fun extractNestInfoFromNestCall(nestCall: RsMethodCall): RouterContext? {
  val nestCallExpr = nestCall.context as? RsMethodCallExpr ?: return null

  if (nestCall.referenceName != "nest") { return null }

  val routerNest = nestCall.knownItems.axumRouterNest
  val call = nestCall.reference?.resolve() ?: return null

  if (!routerNest.contains(call)) { return null }

  val arguments = nestCall.valueArgumentList.exprList

  // Example: `.nest("/v1", r)` yields the parsed /v1. No argument, or a literal that is not a
  // string, means the call is not treated as a nest, while any other expression counts as a nest
  // with one undefined segment as its prefix.
  val nestPath = when (val expr = arguments.getOrNull(0)) {
    null -> null
    is RsLitExpr -> expr.stringValue?.parseAxumPath()

    // a path to a constant whose value is not a string literal is still a nest, just with an unknown prefix
    is RsPathExpr -> ((expr.path.reference?.resolve() as? RsConstant)?.expr as? RsLitExpr)?.stringValue?.parseAxumPath()
                     ?: UrlPath(listOf(UrlPath.PathSegment.Undefined))
    else -> UrlPath(listOf(UrlPath.PathSegment.Undefined))
  } ?: return null

  return RouterContext.Nest(nestCallExpr, nestPath)
}

/**
 * Uses the call whose argument list strictly encloses nestArg, so a router passed as an argument
 * to nest or merge links to that call; the argument's position is not checked.
 */
private fun extractNextContextFromArgument(nestArg: RsExpr): RouterContext? {
  val args = PsiTreeUtil.getContextOfType(nestArg, RsValueArgumentList::class.java, true) ?: return null
  val call = args.context as? RsMethodCall ?: return null

  return extractNestInfoFromNestCall(call) ?: extractMergeInfoFromNestCall(call)
}

/**
 * Merging adds no prefix, so the result is only a new anchor at the merge call, whose own contexts
 * are explored next; it is null if no anchor can be built from that call.
 */
private fun extractMergeInfoFromNestCall(mergeCall: RsMethodCall): RouterContext.AnotherAnchor? {
  val mergeCallExpr = mergeCall.context as? RsMethodCallExpr ?: return null

  if (mergeCall.referenceName != "merge") { return null }

  val routerMerge = mergeCall.knownItems.axumRouterMerge
  val call = mergeCall.reference?.resolve() ?: return null

  if (!routerMerge.contains(call)) { return null }

  val anchor = RouterContextAnchor.fromCallExpr(mergeCallExpr)

  return anchor?.let { RouterContext.AnotherAnchor(it) }
}

/**
 * Method calls recurse into their receiver first, so pairs come out in chain order. A call that
 * does not resolve to the expected axum item adds nothing but keeps its receiver's pairs. Example:
 * `get(a).post(b)` gives the get pair for a, then the post pair for b, with method strings taken
 * from AXUM_METHOD_ROUTING_NAMES.
 */
fun extractRouteMethodsAndHandlerRefs(expr: RsExpr): List<Pair<String, RsExpr>> =
  when {
    // Recursive case: [Method]Router.method
    expr is RsMethodCallExpr -> {
      val methodName = expr.methodCall.referenceName
      val receiverRoutes = extractRouteMethodsAndHandlerRefs(expr.receiver)

      when {
        methodName in AXUM_METHOD_ROUTING_NAMES -> {
          val call = expr.methodCall.reference?.resolve()
          val routingFns = expr.knownItems.axumMethodRouterMethod(methodName)

          // A method with a routing name that resolves to something else, such as a same-named
          // user method, adds nothing.
          if (call !in routingFns) {
            return receiverRoutes
          }

          val handler = expr.methodCall.valueArgumentList.exprList.firstOrNull()
                        ?: return receiverRoutes

          // The map lookup cannot fail, because this branch was entered only after a membership
          // check on the same map.
          receiverRoutes + listOf(AXUM_METHOD_ROUTING_NAMES[methodName]!! to handler)
        }

        methodName == "on" -> {
          val call = expr.methodCall.reference?.resolve()
          val routingFns = expr.knownItems.axumMethodRouterMethod(methodName)

          if (call !in routingFns) {
            return receiverRoutes
          }

          val args = expr.methodCall.valueArgumentList.exprList

          val methods = args.firstOrNull() ?: return receiverRoutes
          val handler = args.getOrNull(1) ?: return receiverRoutes

          // `on` takes a method filter and a handler, and every method in the filter is paired
          // with that same handler.
          val methodsList = buildList { extractMethodsFromMethodFilter(methods, this) }
          receiverRoutes.plus(methodsList.map { it to handler })
        }

        // Handled the same way as `on`, for the service variant.
        methodName == "on_service" -> {
          val call = expr.methodCall.reference?.resolve()
          val routingFns = expr.knownItems.axumMethodRouterMethod(methodName)

          if (call !in routingFns) {
            return receiverRoutes
          }

          val args = expr.methodCall.valueArgumentList.exprList

          val methods = args.firstOrNull() ?: return receiverRoutes
          val handler = args.getOrNull(1) ?: return receiverRoutes

          val methodsList = buildList { extractMethodsFromMethodFilter(methods, this) }
          receiverRoutes.plus(methodsList.map { it to handler })
        }

        else -> receiverRoutes
      }
    }

    /* regular function calls. A couple of non inlined candidates for base case */
    expr is RsCallExpr -> {
      // Only calls made through a path to a function are resolved; any other callee gives null and
      // falls through to the empty result.
      val call = (expr.expr as? RsPathExpr)?.path?.reference?.resolve() as? RsFunction

      when {
        call in expr.knownItems.axumRoutingAnyService ||
        call in expr.knownItems.axumRoutingAny -> {
          val args = expr.valueArgumentList.exprList

          val handler = args.firstOrNull() ?: return emptyList()

          // any and any_service register the handler for every method in
          // UrlConstants.HTTP_METHODS.
          UrlConstants.HTTP_METHODS.map { it to handler }
        }

        call in expr.knownItems.axumRoutingOn ||
        call in expr.knownItems.axumRoutingOnService -> {
          val args = expr.valueArgumentList.exprList

          val methods = args.firstOrNull() ?: return emptyList()
          val handler = args.getOrNull(1) ?: return emptyList()

          val methodsList = buildList { extractMethodsFromMethodFilter(methods, this) }

          methodsList.map { it to handler }
        }

        // Other routing functions such as get map by function name; a name with no entry in
        // AXUM_METHOD_ROUTING_NAMES yields nothing.
        call != null && call in expr.knownItems.axumRoutingFunctions -> {
          val routingFn = call.name
          val httpMethod = AXUM_METHOD_ROUTING_NAMES[routingFn] ?: return emptyList()

          val handlerRef = expr.valueArgumentList.exprList.firstOrNull() ?: return emptyList()

          listOf((httpMethod to handlerRef))
        }

        else -> emptyList()
      }
    }

    else -> emptyList()
  }

/**
 * Only supports `MethodFilter` constants from `axum::routing::MethodFilter` and their chains using `.or` method.
 */
private fun extractMethodsFromMethodFilter(methodsExpr: RsExpr, result: MutableList<String>): Unit =
  when (methodsExpr) {
    is RsMethodCallExpr if methodsExpr.methodCall.referenceName == "or" -> {
      // The do/while(false) gives a labelled break as an early exit when `or` does not resolve to
      // MethodFilter's or, leaving result unchanged.
      call@ do {
        val orCall = methodsExpr.methodCall.reference?.resolve()
        val knownItems = methodsExpr.knownItems

        if (orCall !in knownItems.axumMethodFilterOr) {
          break@call
        }

        val arg = methodsExpr.methodCall.valueArgumentList.exprList.firstOrNull()

        // The argument is collected before the receiver, so
        // `MethodFilter::GET.or(MethodFilter::POST)` appends POST and then GET; a constant that
        // repeats is appended again.
        if (arg != null) {
          extractMethodsFromMethodFilter(arg, result)
        }
        extractMethodsFromMethodFilter(methodsExpr.methodCall.receiver, result)
      } while (false)
    }

    is RsPathExpr -> {
      val item = methodsExpr.path.reference?.resolve() as? RsConstant
      // Only constants known as axum MethodFilter items count, and the constant's own name is used
      // as the method string.
      if (item != null && item in methodsExpr.knownItems.axumMethodFilterMethods) {
        result.addIfNotNull(item.name)
      } else Unit
    }

    else -> Unit
  }

/**
 * Each ADT parameter is unwrapped once from Option, Result or WithRejection and then matched
 * against the known axum extractors; non-ADT parameters are skipped. A Query extractor is recorded
 * only when checkQuery is set, and if there are several, the last one wins.
 */
fun extractInfoFromHandlerDecl(
  fnType: TyFunctionBase,
  knownItems: KnownItems,
  checkQuery: Boolean,
): RouteHandlerDeclarationInfo {
  var hasJson = false
  var hasMultipart = false
  var hasForm = false
  var hasWebSocketUpgrade = false
  var queryType: TyAdt? = null

  // Option<T>, Result<T, _> and WithRejection<T, _> wrap the actual extractor type
  fun unwrapExtractorTy(ty: TyAdt): TyAdt {
    // A missing type argument, or one that is not an ADT, falls back to the wrapper type itself.
    return when {
      ty.item == knownItems.Option -> ty.typeArguments.getOrNull(0)
      ty.item == knownItems.Result -> ty.typeArguments.getOrNull(0)
      ty.item in knownItems.axumExtraWithRejection -> ty.typeArguments.getOrNull(0)
      else -> null
    } as? TyAdt ?: ty
  }

  for (paramType in fnType.paramTypes) {
    if (paramType !is TyAdt) continue
    val effectiveTy = unwrapExtractorTy(paramType)

    when (effectiveTy.item) {
      in knownItems.axumJson -> {
        hasJson = true
      }

      in knownItems.axumExtractMultipart,
      in knownItems.axumExtraExtractMultipart,
        -> {
        hasMultipart = true
      }

      in knownItems.axumForm,
      in knownItems.axumExtractRawForm,
      in knownItems.axumExtraExtractForm,
        -> {
        hasForm = true
      }

      in knownItems.axumExtractWsWebsocketUpgrade -> {
        hasWebSocketUpgrade = true
      }

      in knownItems.axumExtractQuery,
      in knownItems.axumExtraExtractQuery,
        -> {
        if (checkQuery) {
          queryType = effectiveTy
        }
      }
    }
  }

  // Query parameters come from the fields of the struct given as Query's single type argument, and
  // any other shape gives none. A serde rename value overrides the field name, and a field with
  // neither a rename nor a name is skipped.
  val queryParams = run {
    (queryType?.typeArguments?.singleOrNull() as? TyAdt)?.item?.let { item ->
      (item as? RsStructItem)?.expandedFields?.mapNotNull {
        val queryParamName = it.queryAttributes.attrsByName("serde")
                               .flatMap { attr -> attr.metaItemArgsList.filter { arg -> arg.name == "rename" } }
                               .firstNotNullOfOrNull { arg -> arg.value } ?: it.name ?: return@mapNotNull null
        val field = it.ty(queryType)
        // Only a field whose type is directly Vec is marked as possibly repeating; a Vec wrapped
        // in another type, such as Option, is not.
        val mayRepeat = (field as? TyAdt)?.item == item.knownItems.Vec
        val doc = it.documentation(false, false)
        AxumUrlQueryParameter(queryParamName, doc, mayRepeat, it)
      }
    } ?: emptyList()
  }

  // A WebSocket upgrade takes precedence, and such a handler reports only its query parameters,
  // whatever body extractors it also has. Example: parameters (Query<P>, Json<B>) give an
  // HttpHandler with application/json and the fields of P.
  return when {
    hasWebSocketUpgrade -> RouteHandlerDeclarationInfo.WebSocketHandler(queryParams)

    else -> RouteHandlerDeclarationInfo.HttpHandler(
      buildSet {
        if (hasJson) add("application/json")
        if (hasMultipart) add("multipart/form-data")
        if (hasForm) add("application/x-www-form-urlencoded")
      },
      queryParams)
  }
}

/**
 * Entries that resolve to the same handler element are merged in first-seen order, keeping the
 * first function type seen, and handlers that cannot be resolved are dropped. Example: [(GET, h),
 * (POST, h)] with h a function gives one RouterHandlerInfo for h with methods GET and POST.
 */
fun resolveRefAndGroupByHandler(methodsAndHandlerRefs: List<Pair<String, RsExpr>>): List<RouterHandlerInfo> =
  buildMap<RsElement, Pair<TyFunctionBase, MutableSet<String>>> {
    for ((method, handlerRef) in methodsAndHandlerRefs) {
      val (target, type) = resolveHandlerRef(handlerRef) ?: continue

      getOrPut(target) { type to mutableSetOf() }.second.add(method)
    }
  }
  .map { (target, rest) ->
    RouterHandlerInfo(target, rest.first, rest.second)
  }

/**
 * A named function resolves to its definition and a closure to the closure itself, while any other
 * function type is keyed by the expression; an expression whose type is not a function gives null.
 */
private fun resolveHandlerRef(ref: RsExpr?): Pair<RsElement, TyFunctionBase>? {
  val resolvedTy = ref?.type as? TyFunctionBase ?: return null

  val element = when (resolvedTy) {
    is TyFnDef -> resolvedTy.def.element
    is TyClosure -> resolvedTy.def
    else -> ref
  }

  return element to resolvedTy
}
