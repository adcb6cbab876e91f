// Stand-in for the host platform: URL model of web frameworks' endpoints.
package com.intellij.microservices.url

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.Icon

object UrlConstants {
  @JvmField val HTTP_METHODS: List<String> = listOf("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "OPTIONS", "TRACE", "PATCH")
  @JvmField val HTTP_SCHEMES: List<String> = listOf("http://", "https://")
  @JvmField val WS_SCHEMES: List<String> = listOf("ws://", "wss://")
}

/** A marker around a special path segment, such as `{` and `}`. */
class UrlSpecialSegmentMarker(val prefix: String, val suffix: String) {
  /** The text between the marker's prefix and suffix when the segment is wholly marked, else null. */
  fun extract(segment: String): String? =
    if (segment.length >= prefix.length + suffix.length && segment.startsWith(prefix) && segment.endsWith(suffix))
      segment.substring(prefix.length, segment.length - suffix.length)
    else null
}

object UrlConversionConstants {
  @JvmField val SPRING_LIKE_PATH_VARIABLE_BRACES = UrlSpecialSegmentMarker("{", "}")
}

/** A path: its segments, where the first empty segment stands for a leading slash. */
class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    open fun isEmpty(): Boolean = false

    class Exact(val value: String) : PathSegment() {
      override fun isEmpty(): Boolean = value.isEmpty()
      override fun equals(other: Any?): Boolean = other is Exact && other.value == value
      override fun hashCode(): Int = value.hashCode()
      override fun toString(): String = value
    }

    class Variable(val variableName: String?) : PathSegment() {
      override fun equals(other: Any?): Boolean = other is Variable && other.variableName == variableName
      override fun hashCode(): Int = variableName.hashCode()
      override fun toString(): String = "{$variableName}"
    }

    object Undefined : PathSegment() {
      override fun toString(): String = "<?>"
    }
  }

  /** Renders segments; exact text as it is unless overridden. */
  interface PathSegmentRenderer {
    fun visitExact(exact: PathSegment.Exact): String = exact.value
    fun visitVariable(variable: PathSegment.Variable): String
    fun visitUndefined(): String

    fun patternMatch(segment: PathSegment): String = when (segment) {
      is PathSegment.Exact -> visitExact(segment)
      is PathSegment.Variable -> visitVariable(segment)
      PathSegment.Undefined -> visitUndefined()
    }
  }

  fun getPresentation(renderer: PathSegmentRenderer = DEFAULT_PATH_VARIABLE_PATH_SEGMENT_RENDERER): String =
    segments.joinToString("/") { renderer.patternMatch(it) }

  /** True when the paths can stand for the same URL: exact segments equal, variables and undefined parts match any. */
  fun isCompatibleWith(other: UrlPath): Boolean {
    val a = segments.dropWhile { it.isEmpty() }
    val b = other.segments.dropWhile { it.isEmpty() }
    if (a.lastOrNull() == PathSegment.Undefined && b.size >= a.size - 1) return a.dropLast(1).zip(b).all { (x, y) -> matches(x, y) }
    if (b.lastOrNull() == PathSegment.Undefined && a.size >= b.size - 1) return b.dropLast(1).zip(a).all { (x, y) -> matches(x, y) }
    return a.size == b.size && a.zip(b).all { (x, y) -> matches(x, y) }
  }

  private fun matches(x: PathSegment, y: PathSegment): Boolean =
    x !is PathSegment.Exact || y !is PathSegment.Exact || x.value == y.value

  override fun equals(other: Any?): Boolean = other is UrlPath && other.segments == segments
  override fun hashCode(): Int = segments.hashCode()
  override fun toString(): String = getPresentation()

  companion object {
    @JvmField val EMPTY = UrlPath(emptyList())

    @JvmField val DEFAULT_PATH_VARIABLE_PATH_SEGMENT_RENDERER = object : PathSegmentRenderer {
      override fun visitVariable(variable: PathSegment.Variable): String = "{${variable.variableName ?: ""}}"
      override fun visitUndefined(): String = "<?>"
    }

    /** The path as it is and without a leading empty segment. */
    @JvmStatic
    fun combinations(path: UrlPath): List<UrlPath> =
      if (path.segments.firstOrNull()?.isEmpty() == true) listOf(path, UrlPath(path.segments.drop(1))) else listOf(path)
  }
}

/** The host and port part of a URL. */
sealed class Authority {
  class Exact(val text: String) : Authority() {
    override fun equals(other: Any?): Boolean = other is Exact && other.text == text
    override fun hashCode(): Int = text.hashCode()
    override fun toString(): String = text
  }

  object Placeholder : Authority()
}

interface UrlQueryParameter {
  val name: String
  val description: String?
  val repeatable: Boolean
  fun resolveToPsiElement(): PsiElement?
}

/** An endpoint's URL: where it is declared and what it accepts. */
interface UrlTargetInfo {
  val schemes: List<String>
  val authorities: List<Authority>
  val path: UrlPath
  val methods: Set<String> get() = emptySet()
  val contentTypes: Set<String> get() = emptySet()
  val queryParameters: List<UrlQueryParameter> get() = emptyList()
  val source: String get() = ""
  val icon: Icon
  fun resolveToPsiElement(): PsiElement?
}

class UrlResolveRequest(val schemeHint: String?, val authorityHint: String?, val path: UrlPath, val method: String? = null)

interface UrlResolver {
  val supportedSchemes: List<String>
  fun getAuthorityHints(schema: String?): List<Authority.Exact>
  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>
  fun getVariants(): Iterable<UrlTargetInfo>
}

/** Makes URL resolvers for projects (microservices.urlResolverFactory in plugin.xml). */
interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory")

    /** The resolvers of every registered factory that serves the project. */
    @JvmStatic
    fun resolversFor(project: Project): List<UrlResolver> = EP_NAME.extensionList.mapNotNull { it.forProject(project) }
  }
}
