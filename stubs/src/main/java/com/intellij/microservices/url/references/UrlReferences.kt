// Stand-in for the host platform: URL parsing, URL contexts and URL path references.
@file:JvmName("UrlReferencesKt")
package com.intellij.microservices.url.references

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConversionConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlSpecialSegmentMarker
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry

object UrlExtractors {
  @JvmStatic
  fun extractPlaceholderAsUndefined(segment: String, marker: UrlSpecialSegmentMarker): UrlPath.PathSegment? =
    marker.extract(segment)?.let { UrlPath.PathSegment.Undefined }

  @JvmStatic
  fun extractPathVariable(segment: String, marker: UrlSpecialSegmentMarker): UrlPath.PathSegment? =
    marker.extract(segment)?.let { UrlPath.PathSegment.Variable(it) }
}

fun UrlPath.chopTrailingEmptyBlock(): UrlPath =
  if (segments.lastOrNull()?.isEmpty() == true) UrlPath(segments.dropLast(1)) else this

fun UrlPath.chopLeadingEmptyBlock(): UrlPath =
  if (segments.firstOrNull()?.isEmpty() == true) UrlPath(segments.drop(1)) else this

/** A parsed URL; each path segment with its range in the host element (null for a segment not written there). */
class ParsedUrl(
  val scheme: String?,
  val authority: String?,
  val urlPath: UrlPath,
  val segmentRanges: List<Pair<UrlPath.PathSegment, TextRange?>>,
  val host: PsiElement?,
)

/** Parses partially known URL strings: scheme, authority, path segments (unknown parts become undefined segments) and query. */
class UrlPksParser(
  private val parseVariable: (String) -> UrlPath.PathSegment = { UrlExtractors.extractPathVariable(it, UrlConversionConstants.SPRING_LIKE_PATH_VARIABLE_BRACES) ?: UrlPath.PathSegment.Exact(it) },
  private val parseQueryParameters: Boolean = true,
) {
  var shouldHaveScheme: Boolean = true

  fun parseUrlPath(pks: PartiallyKnownString): ParsedUrl = parse(pks, false)

  fun parseFullUrl(pks: PartiallyKnownString): ParsedUrl = parse(pks, shouldHaveScheme)

  private fun parse(pks: PartiallyKnownString, withScheme: Boolean): ParsedUrl {
    val text = StringBuilder()
    val hostOffsets = mutableListOf<Int?>()
    for (entry in pks.segments) {
      when (entry) {
        is StringEntry.Known -> entry.value.forEachIndexed { i, c ->
          text.append(c)
          hostOffsets += if (entry.host != null && entry.range.length == entry.value.length) entry.range.startOffset + i else null
        }
        is StringEntry.Unknown -> { text.append(UNKNOWN); hostOffsets += null }
      }
    }
    var pos = 0
    var scheme: String? = null
    var authority: String? = null
    val s = text.toString()
    if (withScheme) {
      val sep = s.indexOf("://")
      if (sep > 0 && s.substring(0, sep).all { it.isLetter() }) {
        scheme = s.substring(0, sep + 3)
        pos = sep + 3
        val end = s.indexOf('/', pos).let { if (it < 0) s.length else it }
        authority = s.substring(pos, end)
        pos = end
      }
    }
    var pathEnd = s.length
    if (parseQueryParameters) s.indexOf('?', pos).let { if (it >= 0) pathEnd = it }
    val segments = mutableListOf<Pair<UrlPath.PathSegment, TextRange?>>()
    if (s.substring(pos, pathEnd) == "/") segments += UrlPath.PathSegment.Exact("") to null
    else if (pos < pathEnd) {
      var start = pos
      while (true) {
        val slash = s.indexOf('/', start).let { if (it < 0 || it > pathEnd) pathEnd else it }
        val raw = s.substring(start, slash)
        val segment = if (UNKNOWN in raw) UrlPath.PathSegment.Undefined else parseVariable(raw)
        val from = hostOffsets.getOrNull(start)
        val to = hostOffsets.getOrNull(slash - 1)
        segments += segment to (if (raw.isNotEmpty() && from != null && to != null) TextRange(from, to + 1) else null)
        if (slash >= pathEnd) break
        start = slash + 1
      }
    }
    return ParsedUrl(scheme, authority, UrlPath(segments.map { it.first }), segments,
                     pks.segments.firstNotNullOfOrNull { it.host })
  }

  private companion object {
    const val UNKNOWN = '\u0000'
  }
}

/**
 * What is known about the URLs an element stands for: schemes, paths, methods, content types. It is kept as the steps
 * that made it; steps given with [applyOnResolve] are taken only when the context is [resolved], in their place.
 */
class UrlPathContext private constructor(private val steps: List<Step>) {
  private class State(
    val schemes: Set<String>,
    val authorities: List<Authority>,
    val selfPaths: List<UrlPath>,
    val methods: Set<String>,
    val contentTypes: Set<String>,
    val isDeclaration: Boolean,
  ) {
    fun copy(
      schemes: Set<String> = this.schemes,
      authorities: List<Authority> = this.authorities,
      selfPaths: List<UrlPath> = this.selfPaths,
      methods: Set<String> = this.methods,
      contentTypes: Set<String> = this.contentTypes,
      isDeclaration: Boolean = this.isDeclaration,
    ) = State(schemes, authorities, selfPaths, methods, contentTypes, isDeclaration)
  }

  private class Step(val onResolveOnly: Boolean, val change: (State) -> State)

  private fun state(resolving: Boolean): State =
    steps.fold(EMPTY_STATE) { state, step -> if (step.onResolveOnly && !resolving) state else step.change(state) }

  private val current: State by lazy { state(false) }

  val schemes: Set<String> get() = current.schemes
  val authorities: List<Authority> get() = current.authorities
  val selfPaths: List<UrlPath> get() = current.selfPaths
  val methods: Set<String> get() = current.methods
  val contentTypes: Set<String> get() = current.contentTypes
  val isDeclaration: Boolean get() = current.isDeclaration

  private fun then(change: (State) -> State) = UrlPathContext(steps + Step(false, change))

  fun withDeclarationFlag(declaration: Boolean): UrlPathContext = then { it.copy(isDeclaration = declaration) }
  fun withSchemes(schemes: Collection<String>): UrlPathContext = then { it.copy(schemes = schemes.toSet()) }
  fun withAuthorities(authorities: List<Authority>): UrlPathContext = then { it.copy(authorities = authorities) }
  fun withMethods(methods: Collection<String>): UrlPathContext = then { it.copy(methods = methods.toSet()) }
  fun withMethod(method: String?): UrlPathContext = then { it.copy(methods = setOfNotNull(method)) }
  fun withContentTypes(contentTypes: Collection<String>): UrlPathContext = then { it.copy(contentTypes = contentTypes.toSet()) }
  fun withPaths(paths: Collection<UrlPath>): UrlPathContext = then { it.copy(selfPaths = paths.toList()) }

  /** The context below each of this one's paths. */
  fun subContext(path: UrlPath): UrlPathContext = then { it.copy(selfPaths = it.selfPaths.map { p -> append(p, path) }) }

  /** A change made only when the context is resolved, to the context as it is at this step. */
  fun applyOnResolve(change: UrlPathContext.(UrlPathContext) -> UrlPathContext): UrlPathContext =
    UrlPathContext(steps + Step(true) { state ->
      val ctx = UrlPathContext(listOf(Step(false) { state }))
      ctx.change(ctx).state(true)
    })

  /** The context with every step taken. */
  fun resolved(): UrlPathContext = state(true).let { s -> UrlPathContext(listOf(Step(false) { s })) }

  /** Requests for the URLs of this context, one per scheme (or none), path and method (or none). */
  fun getResolveRequests(): List<UrlResolveRequest> {
    val ctx = state(true)
    val schemes: List<String?> = ctx.schemes.ifEmpty { setOf(null) }.toList()
    val methods: List<String?> = ctx.methods.ifEmpty { setOf(null) }.toList()
    return schemes.flatMap { scheme -> ctx.selfPaths.flatMap { path -> methods.map { UrlResolveRequest(scheme, null, path, it) } } }
  }

  companion object {
    private val EMPTY_STATE = State(emptySet(), emptyList(), listOf(UrlPath.EMPTY), emptySet(), emptySet(), false)

    @JvmStatic
    fun emptyRoot(): UrlPathContext = UrlPathContext(emptyList())

    @JvmStatic
    fun supportingSchemes(schemes: Collection<String>): UrlPathContext = emptyRoot().withSchemes(schemes)

    private fun append(parent: UrlPath, path: UrlPath): UrlPath = when {
      parent.segments.isEmpty() -> path
      path.segments.isEmpty() -> parent
      else -> UrlPath(parent.segments + path.segments.let { if (it.first().isEmpty()) it.drop(1) else it })
    }
  }
}

fun UrlPathContext.applyFromParsed(parsed: ParsedUrl): UrlPathContext {
  var ctx = this
  parsed.scheme?.let { ctx = ctx.withSchemes(listOf(it)) }
  parsed.authority?.let { ctx = ctx.withAuthorities(listOf(Authority.Exact(it))) }
  return ctx.subContext(parsed.urlPath)
}

/** A reference from a path segment of a URL to the endpoints declared for the URL up to that segment. */
class UrlPathReference(element: PsiElement, range: TextRange, val context: UrlPathContext) : PsiReferenceBase<PsiElement>(element, range) {
  /** The endpoints the URL resolves to by the project's URL resolvers; none for a declaration. */
  fun resolveTargets(): List<UrlTargetInfo> {
    val ctx = context.resolved()
    if (ctx.isDeclaration) return emptyList()
    val resolvers = UrlResolverFactory.resolversFor(element.project)
    return ctx.getResolveRequests().flatMap { request ->
      resolvers.filter { request.schemeHint == null || request.schemeHint in it.supportedSchemes }.flatMap { it.resolve(request) }
    }.distinct()
  }

  override fun resolve(): PsiElement? =
    if (context.isDeclaration) element else resolveTargets().firstNotNullOfOrNull { it.resolveToPsiElement() }
}

/** Makes URL path references for elements whose text is a (partially known) URL. */
class UrlPathReferenceInjector<T : PsiElement> private constructor(
  private val parser: UrlPksParser,
  private val pks: (T) -> PartiallyKnownString?,
  private val rootContext: (T) -> UrlPathContext,
) {
  fun withDefaultRootContextProviderFactory(rootContext: (T) -> UrlPathContext): UrlPathReferenceInjector<T> =
    UrlPathReferenceInjector(parser, pks, rootContext)

  /** References for the path segments written in the element, with the root context below the path. */
  fun buildReferences(element: T): ReferencesBuilder = ReferencesBuilder(element, false)

  /** References for a full URL (scheme and authority allowed) or a path. */
  fun buildAbsoluteOrRelativeReferences(element: T, host: PsiElement): Array<PsiReference> =
    ReferencesBuilder(element, true).forPsiElement(host)

  inner class ReferencesBuilder(private val element: T, private val full: Boolean) {
    fun forPsiElement(host: PsiElement): Array<PsiReference> {
      val string = pks(element) ?: return PsiReference.EMPTY_ARRAY
      val parsed = if (full) parser.parseFullUrl(string) else parser.parseUrlPath(string)
      val root = rootContext(element)
      val rootWithUrl = if (full) root.withAuthorities(listOfNotNull(parsed.authority?.let { Authority.Exact(it) }))
        .let { ctx -> parsed.scheme?.let { ctx.withSchemes(listOf(it)) } ?: ctx } else root
      val result = mutableListOf<PsiReference>()
      val prefix = mutableListOf<UrlPath.PathSegment>()
      for ((segment, range) in parsed.segmentRanges) {
        prefix += segment
        if (range == null || parsed.host != host) continue
        result += UrlPathReference(host, range, rootWithUrl.subContext(UrlPath(prefix.toList())))
      }
      return result.toTypedArray()
    }
  }

  companion object {
    @JvmStatic
    fun <T : PsiElement> forPartialStringFrom(parser: UrlPksParser, pks: (T) -> PartiallyKnownString?): UrlPathReferenceInjector<T> =
      UrlPathReferenceInjector(parser, pks) { UrlPathContext.emptyRoot() }
  }
}
