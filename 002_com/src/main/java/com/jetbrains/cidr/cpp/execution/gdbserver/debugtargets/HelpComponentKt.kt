/*
 * Converts gdbserver help text into HTML in which options at the start of a line become links to
 * themselves, and checks whether the action's context component has selected text.
 */
@file:JvmName("HelpComponentKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.util.text.StringUtil

import javax.swing.JEditorPane

import org.jetbrains.annotations.VisibleForTesting

private const val UTILITY_LRU_DEPTH = 10

internal val GDBSERVERS_PERSISTENCE_KEY = "${HelpComponent::class.qualifiedName}#gdbservers"

/**
 * Escaping runs before the regex, so the inserted anchor tags stay real markup; for example "  -p
 * PORT" becomes "  <a href="-p">-p</a> PORT". A line that ends in "-" is left unchanged.
 */
@VisibleForTesting
internal fun helpToHtml(text: String) =
  text
    .let { StringUtil.escapeXmlEntities(it) }
    .lines()
    .joinToString("\n") {
      // an option at the start of a line becomes a link to itself
      it.replace("""^(\s*)(-[^\s,=]+=?)(.*)(?<!-)$""".toRegex(), "$1<a href=\"$2\">$2</a>$3")
    }
    .let { "<html><body><pre>$it</pre></body></html>" }

internal fun isTextSelected(e: AnActionEvent): Boolean {
  val editor = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? JEditorPane
  // A context that is not an editor pane counts as having a selection.
  return editor == null || editor.selectionStart != editor.selectionEnd
}
