// Stand-in for the host platform: HTML fragments.
package com.intellij.openapi.util.text

/** A piece of HTML: text (escaped), raw HTML, or an element with attributes and children. */
sealed class HtmlChunk {
  class Text(private val text: String) : HtmlChunk() {
    override fun appendTo(sb: StringBuilder) {
      text.forEach { c ->
        when (c) {
          '<' -> sb.append("&lt;"); '>' -> sb.append("&gt;"); '&' -> sb.append("&amp;"); '"' -> sb.append("&quot;")
          '\n' -> sb.append("<br/>")
          else -> sb.append(c)
        }
      }
    }
  }

  /** HTML as it is (not escaped). */
  class Raw(private val html: String) : HtmlChunk() {
    override fun appendTo(sb: StringBuilder) {
      sb.append(html)
    }
  }

  class Element(private val tag: String, private val children: List<HtmlChunk> = emptyList(),
                private val attributes: Map<String, String> = emptyMap()) : HtmlChunk() {
    fun child(chunk: HtmlChunk): Element = Element(tag, children + chunk, attributes)
    fun children(chunks: List<HtmlChunk>): Element = Element(tag, children + chunks, attributes)
    fun children(vararg chunks: HtmlChunk): Element = Element(tag, children + chunks, attributes)
    fun addText(text: String): Element = child(Text(text))
    fun addRaw(html: String): Element = child(Raw(html))
    fun attr(name: String, value: String): Element = Element(tag, children, attributes + (name to value))
    fun attr(name: String, value: Int): Element = attr(name, value.toString())
    fun style(style: String): Element = attr("style", style)
    fun setClass(className: String): Element = attr("class", className)

    override fun appendTo(sb: StringBuilder) {
      sb.append('<').append(tag)
      attributes.forEach { (k, v) -> sb.append(' ').append(k).append("=\"").append(v.replace("\"", "&quot;")).append('"') }
      if (children.isEmpty()) { sb.append("/>"); return }
      sb.append('>')
      children.forEach { it.appendTo(sb) }
      sb.append("</$tag>")
    }
  }

  /** Chunks one after the other. */
  class Fragment(private val chunks: List<HtmlChunk>) : HtmlChunk() {
    override fun appendTo(sb: StringBuilder) {
      chunks.forEach { it.appendTo(sb) }
    }
  }

  object Empty : HtmlChunk() {
    override fun appendTo(sb: StringBuilder) {}
  }

  abstract fun appendTo(sb: StringBuilder)

  fun bold(): Element = Element("b", listOf(this))
  fun italic(): Element = Element("i", listOf(this))
  fun code(): Element = Element("code", listOf(this))
  fun wrapWith(tag: String): Element = Element(tag, listOf(this))
  fun wrapWith(element: Element): Element = element.child(this)
  fun isEmpty(): Boolean = this === Empty

  override fun toString(): String = StringBuilder().also { appendTo(it) }.toString()

  companion object {
    @JvmStatic fun text(text: String): HtmlChunk = Text(text)
    @JvmStatic fun raw(html: String): HtmlChunk = Raw(html)
    @JvmStatic fun empty(): HtmlChunk = Empty
    @JvmStatic fun nbsp(): HtmlChunk = Raw("&nbsp;")
    @JvmStatic fun nbsp(count: Int): HtmlChunk = Raw("&nbsp;".repeat(count))
    @JvmStatic fun tag(tag: String): Element = Element(tag)
    @JvmStatic fun ul(): Element = Element("ul")
    @JvmStatic fun li(): Element = Element("li")
    @JvmStatic fun p(): Element = Element("p")
    @JvmStatic fun br(): Element = Element("br")
    @JvmStatic fun hr(): Element = Element("hr")
    @JvmStatic fun div(): Element = Element("div")
    @JvmStatic fun div(style: String): Element = Element("div").style(style)
    @JvmStatic fun span(): Element = Element("span")
    @JvmStatic fun span(style: String): Element = Element("span").style(style)
    @JvmStatic fun html(): Element = Element("html")
    @JvmStatic fun body(): Element = Element("body")
    @JvmStatic fun head(): Element = Element("head")
    @JvmStatic fun font(color: String): Element = Element("font").attr("color", color)
    @JvmStatic fun font(size: Int): Element = Element("font").attr("size", size)
    @JvmStatic fun link(target: String, text: String): Element = Element("a").attr("href", target).addText(text)
    @JvmStatic fun link(target: String, text: HtmlChunk): Element = Element("a").attr("href", target).child(text)
    @JvmStatic fun fragment(vararg chunks: HtmlChunk): HtmlChunk = Fragment(chunks.toList())
    @JvmStatic fun fragment(chunks: Collection<HtmlChunk>): HtmlChunk = Fragment(chunks.toList())
  }
}

class HtmlBuilder {
  private val chunks = mutableListOf<HtmlChunk>()

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { chunks += chunk }
  fun append(text: String): HtmlBuilder = append(HtmlChunk.text(text))
  fun append(builder: HtmlBuilder): HtmlBuilder = apply { chunks += builder.chunks }
  fun appendRaw(html: String): HtmlBuilder = append(HtmlChunk.raw(html))
  fun appendLink(target: String, text: String): HtmlBuilder = append(HtmlChunk.link(target, text))
  fun appendWithSeparators(separator: HtmlChunk, children: Collection<HtmlChunk>): HtmlBuilder = apply {
    children.forEachIndexed { i, c -> if (i > 0) chunks += separator; chunks += c }
  }
  fun br(): HtmlBuilder = append(HtmlChunk.br())
  fun hr(): HtmlBuilder = append(HtmlChunk.hr())
  fun nbsp(): HtmlBuilder = append(HtmlChunk.nbsp())
  fun nbsp(count: Int): HtmlBuilder = append(HtmlChunk.nbsp(count))
  fun isEmpty(): Boolean = chunks.isEmpty()

  /** Replaces what the builder holds by the chunk. */
  fun clearAndAppend(chunk: HtmlChunk): HtmlBuilder = apply { chunks.clear(); chunks += chunk }

  /** The chunks as one element of the tag. */
  fun wrapWith(tag: String): HtmlChunk.Element = HtmlChunk.Element(tag, chunks.toList())
  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.children(chunks.toList())
  fun wrapWithHtmlBody(): HtmlChunk.Element = HtmlChunk.html().child(HtmlChunk.body().children(chunks.toList()))
  fun toFragment(): HtmlChunk = HtmlChunk.Fragment(chunks.toList())

  override fun toString(): String = chunks.joinToString("")
}
