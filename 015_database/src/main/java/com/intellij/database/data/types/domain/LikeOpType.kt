// Stand-in for the data grid platform: where a LIKE predicate's value stands in the text it matches.
package com.intellij.database.data.types.domain

/** Where the value of a LIKE predicate stands in the matched text: [CONTAINS] matches it anywhere ('%value%'). */
enum class LikeOpType(val prefix: String, val suffix: String) {
  CONTAINS("%", "%")
}
