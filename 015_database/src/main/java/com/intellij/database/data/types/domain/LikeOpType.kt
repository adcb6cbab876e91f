// Stand-in for the data grid platform: where a LIKE predicate's value stands in the text it matches.
package com.intellij.database.data.types.domain

/**
 * Where the value of a LIKE predicate stands in the matched text: [CONTAINS] matches it anywhere ('%value%'), [STARTS_WITH] at the
 * start, [ENDS_WITH] at the end, [MATCHES] the whole text; [CUSTOM_LIKE_PATTERN] takes the value as a LIKE pattern of its own.
 */
enum class LikeOpType(val prefix: String, val suffix: String) {
  CONTAINS("%", "%"),
  STARTS_WITH("", "%"),
  ENDS_WITH("%", ""),
  MATCHES("", ""),
  CUSTOM_LIKE_PATTERN("", "");

  /** The pattern of a LIKE for the text: the text's own % and _ (and the escape \) match themselves, except in a custom pattern. */
  fun pattern(text: String): String =
    if (this == CUSTOM_LIKE_PATTERN) text else prefix + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + suffix
}
