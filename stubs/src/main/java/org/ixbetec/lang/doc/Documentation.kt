// Stand-in for the Rust language engine: documentation of items, from their `///` comments.
@file:JvmName("RsDocumentation")
package org.ixbetec.lang.doc

import com.intellij.host.HostPsiFile
import org.ixbetec.lang.core.psi.ext.RsElement

/** The text of the `///` lines right above the element; null when there are none. */
fun RsElement.documentation(renderMarkdown: Boolean, withTitle: Boolean): String? {
  val text = (containingFile as? HostPsiFile)?.fileText ?: return null
  val lines = text.substring(0, textRange.startOffset).lines().dropLast(1).reversed()
    .takeWhile { it.trim().startsWith("///") }.reversed()
  return if (lines.isEmpty()) null else lines.joinToString("\n") { it.trim().removePrefix("///").trim() }
}
