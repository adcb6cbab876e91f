package com.jetbrains.cidr.cpp

/** Names of settings items (profiles, build directories) with a number suffix that keeps them apart. */
object CPPSettingsUtil {
  private val NUMBER_SUFFIX = Regex("^(.*?) \\((\\d+)\\)$")

  /**
   * Each name that an earlier one already took is written by [pattern], its "name" replaced by the name and its
   * "number" by the first number from 1 on that gives a name not taken yet.
   */
  @JvmStatic
  fun deduplicateNames(names: List<String>, pattern: String): List<String> {
    val taken = HashSet<String>()
    return names.map { name ->
      var result = name
      var number = 1
      while (!taken.add(result)) {
        result = pattern.replace("name", name).replace("number", number++.toString())
      }
      result
    }
  }

  /** "Debug (2)" gives "Debug"; a name without a number suffix is its own base name. */
  @JvmStatic
  fun extractBaseName(name: String): String = NUMBER_SUFFIX.matchEntire(name)?.groupValues?.get(1) ?: name

  /** The number suffix of [name] when its base is [baseName], else null. */
  @JvmStatic
  fun extractNumber(name: String, baseName: String): Int? =
    NUMBER_SUFFIX.matchEntire(name)?.takeIf { extractBaseName(baseName) == it.groupValues[1] }?.groupValues?.get(2)?.toIntOrNull()

  /** [suggestedName] when no taken name is it, else its base name with the first number from 1 on not taken ("Debug (1)"). */
  @JvmStatic
  fun suggestNextName(suggestedName: String, takenNames: Iterable<String>): String {
    val taken = takenNames.toHashSet()
    if (suggestedName !in taken) return suggestedName
    val baseName = extractBaseName(suggestedName)
    return generateSequence(1) { it + 1 }.map { "$baseName ($it)" }.first { it !in taken }
  }
}
