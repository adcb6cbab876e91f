// Stand-in for the host platform: HTML fragments.
package com.intellij.openapi.util.text

/** A piece of HTML: text (escaped) or an element with attributes and children. */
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

  class Element(private val tag: String, private val children: List<HtmlChunk> = emptyList()) : HtmlChunk() {
    fun child(chunk: HtmlChunk): Element = Element(tag, children + chunk)
    fun children(chunks: List<HtmlChunk>): Element = Element(tag, children + chunks)
    fun addText(text: String): Element = child(Text(text))

    override fun appendTo(sb: StringBuilder) {
      if (children.isEmpty()) { sb.append("<$tag/>"); return }
      sb.append("<$tag>")
      children.forEach { it.appendTo(sb) }
      sb.append("</$tag>")
    }
  }

  object Empty : HtmlChunk() {
    override fun appendTo(sb: StringBuilder) {}
  }

  abstract fun appendTo(sb: StringBuilder)

  fun bold(): Element = Element("b", listOf(this))

  override fun toString(): String = StringBuilder().also { appendTo(it) }.toString()

  companion object {
    @JvmStatic fun text(text: String): HtmlChunk = Text(text)
    @JvmStatic fun empty(): HtmlChunk = Empty
    @JvmStatic fun tag(tag: String): Element = Element(tag)
    @JvmStatic fun ul(): Element = Element("ul")
    @JvmStatic fun li(): Element = Element("li")
    @JvmStatic fun p(): Element = Element("p")
    @JvmStatic fun br(): Element = Element("br")
  }
}

class HtmlBuilder {
  private val chunks = mutableListOf<HtmlChunk>()

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { chunks += chunk }
  fun append(text: String): HtmlBuilder = append(HtmlChunk.text(text))
  fun br(): HtmlBuilder = append(HtmlChunk.br())

  override fun toString(): String = chunks.joinToString("")
}
