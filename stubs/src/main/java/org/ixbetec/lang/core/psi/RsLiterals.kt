// Stand-in for the Rust language engine: literal kinds and other syntax tree helpers.
@file:JvmName("RsLiterals")
package org.ixbetec.lang.core.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.TextRange
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiModificationTracker
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.cargo.project.model.cargoProjects

/** Where a literal's value is, relative to the literal. */
class LiteralOffsets(val value: TextRange?)

sealed class RsLiteralKind {
  /** A string or byte string; [value] with escapes decoded. */
  class String(val offsets: LiteralOffsets, val value: kotlin.String?, val isByte: kotlin.Boolean) : RsLiteralKind()
  class Integer(val value: Long?) : RsLiteralKind()
  class Float(val value: Double?) : RsLiteralKind()
  class Boolean(val value: kotlin.Boolean) : RsLiteralKind()
  class Char(val value: kotlin.String?) : RsLiteralKind()
}

val RsLitExpr.kind: RsLiteralKind?
  get() {
    val text = text
    return when {
      text == "true" || text == "false" -> RsLiteralKind.Boolean(text == "true")
      text.startsWith("\"") || text.startsWith("b\"") -> {
        val open = text.indexOf('"')
        val closed = text.length > open + 1 && text.endsWith("\"")
        val end = if (closed) text.length - 1 else text.length
        RsLiteralKind.String(LiteralOffsets(TextRange(open + 1, end)), unescape(text.substring(open + 1, end)), text.startsWith("b"))
      }
      text.startsWith("r\"") || text.startsWith("br\"") -> {
        val open = text.indexOf('"')
        RsLiteralKind.String(LiteralOffsets(TextRange(open + 1, text.length - 1)), text.substring(open + 1, text.length - 1), text.startsWith("b"))
      }
      text.startsWith("'") || text.startsWith("b'") -> RsLiteralKind.Char(unescape(text.substringAfter('\'').removeSuffix("'")))
      text.first().isDigit() -> if ('.' in text) RsLiteralKind.Float(text.filter { it.isDigit() || it == '.' }.toDoubleOrNull())
                                else RsLiteralKind.Integer(text.takeWhile { it.isDigit() || it == '_' }.replace("_", "").toLongOrNull())
      else -> null
    }
  }

private fun unescape(s: kotlin.String): kotlin.String? {
  val sb = StringBuilder()
  var i = 0
  while (i < s.length) {
    val c = s[i]
    if (c != '\\') { sb.append(c); i++; continue }
    val n = s.getOrNull(i + 1) ?: return null
    when (n) {
      'n' -> sb.append('\n'); 't' -> sb.append('\t'); 'r' -> sb.append('\r'); '0' -> sb.append('\u0000')
      '\\' -> sb.append('\\'); '"' -> sb.append('"'); '\'' -> sb.append('\'')
      '\n' -> { i += 2; while (i < s.length && s[i].isWhitespace()) i++; continue }
      else -> return null
    }
    i += 2
  }
  return sb.toString()
}

/** Grows when Rust files or Cargo manifests change. */
val Project.rustStructureModificationTracker: ModificationTracker
  get() = ModificationTracker {
    cargoProjects.allProjects // reading them notices changed manifests
    PsiModificationTracker.getInstance(this).forLanguage(RsLanguage).modificationCount + cargoProjects.modificationCount
  }

object RsPsiImplUtil {
  /** The files of a module and its submodules: the folder of the module's file. */
  @JvmStatic
  fun getSubmodulesSearchScope(mod: RsFile): SearchScope {
    val dir = (mod.virtualFile as? com.intellij.host.HostVirtualFile)?.toPath()?.parent
    return if (dir == null) GlobalSearchScope.projectScope(mod.project) else GlobalSearchScope.directoryScope(mod.project, dir)
  }
}

/** A cache of attributes per crate. */
sealed class AttrCache {
  class HashMapCache(val crate: Crate) : AttrCache() {
    val map = HashMap<Any, Any?>()
  }
}
