// Stand-in for the Rust language engine: format strings of `format!`-like macros.
@file:JvmName("RsFormatMacros")
package org.ixbetec.ide.annotator.format

import com.intellij.openapi.util.TextRange
import org.ixbetec.lang.core.psi.RsFormatMacroArg
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMacroCall
import org.ixbetec.lang.core.psi.kind

/** A `{...}` of a format string: its range in the string's value (braces included) and the text inside. */
class ParsedParameter(val range: IntRange, val innerContent: String?)

/** The placeholders of a format string whose value starts at [offset] in the file. */
class ParseContext(val offset: Int, val parameters: List<ParsedParameter>) {
  fun toSourceRange(span: IntRange): TextRange = TextRange(offset + span.first, offset + span.last + 1)
}

sealed class ParameterLookup {
  class Positional(val position: Int) : ParameterLookup()
  class Named(val name: String) : ParameterLookup()
}

sealed class FormatParameter {
  class Value(val lookup: ParameterLookup, val originalParameter: ParsedParameter) : FormatParameter()
}

class FormatContext(
  val parameters: List<FormatParameter>,
  val arguments: List<RsFormatMacroArg>,
  val macroCall: RsMacroCall,
  val formatString: RsLitExpr,
) {
  val namedArguments: Map<String, RsFormatMacroArg> get() = arguments.filter { it.name != null }.associateBy { it.name!! }
}

/** The placeholders of a string literal; `{{` and `}}` are escapes. Null for a literal that is no string. */
fun parseParameters(formatString: RsLitExpr): ParseContext? {
  val kind = formatString.kind as? RsLiteralKind.String ?: return null
  val valueRange = kind.offsets.value ?: return null
  val value = kind.value ?: return null
  val parameters = mutableListOf<ParsedParameter>()
  var i = 0
  while (i < value.length) {
    when {
      value.startsWith("{{", i) || value.startsWith("}}", i) -> i += 2
      value[i] == '{' -> {
        val close = value.indexOf('}', i)
        if (close < 0) break
        parameters += ParsedParameter(i..close, value.substring(i + 1, close))
        i = close + 1
      }
      else -> i++
    }
  }
  return ParseContext(formatString.textRange.startOffset + valueRange.startOffset, parameters)
}

/** Value parameters: `{}` takes the next argument, `{0}` a position, `{name}` a name; the part after `:` is the spec. */
fun ParseContext.buildParameters(): List<FormatParameter> {
  var next = 0
  return parameters.map { p ->
    val key = p.innerContent.orEmpty().substringBefore(':').trim()
    val lookup = when {
      key.isEmpty() -> ParameterLookup.Positional(next++)
      key.all { it.isDigit() } -> ParameterLookup.Positional(key.toInt())
      else -> ParameterLookup.Named(key)
    }
    FormatParameter.Value(lookup, p)
  }
}

/** The position of the format string among the macro's arguments, and the arguments. */
fun getFormatMacroCtx(macroCall: RsMacroCall, macro: RsMacro): Pair<Int, List<RsFormatMacroArg>>? {
  val args = macroCall.formatMacroArgument?.formatMacroArgList ?: return null
  val position = when (macro.name) {
    "write", "writeln" -> 1
    else -> 0
  }
  return position to args
}
