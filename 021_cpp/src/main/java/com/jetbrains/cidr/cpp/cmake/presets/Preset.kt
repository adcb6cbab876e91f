/*
 * Models a CMake preset that can inherit from other presets, and resolves inherited values by
 * walking that inheritance graph through traverse. Subclasses supply the parents through inherits
 * and the conversion to a CMake profile. Environment entries are merged with parents visited
 * first, so nearer presets overwrite farther ones. The condition comes from the nearest preset
 * that declares one. Both values are computed lazily on first read, so inherits must be usable by
 * then.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import java.nio.file.Path
import java.util.ArrayDeque

abstract class Preset<T : Preset<T>>(
  val name: String,
  val hidden: Boolean?,
  val inheritIds: List<String>?,
  val displayName: String?,
  val description: String?,
  environment: Map<String, String?>?,
  vendor: Map<String, Any?>?,
  condition: Condition?,
  val file: Path
) {

  lateinit var schema: Schema

  private val environmentInternal: Map<String, MacroString?> =
    environment?.mapValues { entry -> entry.value?.let { PresetMacroString(it) } } ?: emptyMap()

  /**
   * Only the map under the CLion vendor key is kept; if it is absent or not a map, an empty
   * mutable map is used.
   */
  val vendor = (vendor?.get(clionVendorKey) as? MutableMap<String, String>) ?: mutableMapOf()

  open val environment: Map<String, MacroString> by lazy {
    // A key set to null by a nearer preset hides its parent's value and is then dropped; the rest
    // are bound to this preset.
    environmentWithNullValues.filterNot { it.value == null }.mapValues { it.value!!.bind(this) }
  }

  open val generator: String? = ""

  private val conditionInternal: Condition? = condition

  // The condition of the nearest preset in the inheritance chain that declares one decides.
  open val enabled by lazy {
    lookup { it.conditionInternal != null }?.conditionInternal?.evaluate(this as T) ?: true
  }

  protected val environmentWithNullValues: Map<String, MacroString?> by lazy {
    val accumulator = HashMap<String, MacroString?>()
    // The last writer wins: for inherits [A, B] the visiting order is B, A, then this preset, so A
    // overrides B and this preset overrides both.
    this.traverse(TraverseDirection.TOP_TO_BOTTOM) { preset -> accumulator.putAll(preset.environmentInternal) }
    return@lazy accumulator
  }

  abstract val inherits: List<Preset<*>>

  inline fun lookup(predicate: (T) -> Boolean): T? {
    var ret: T? = null

    traverse(TraverseDirection.BOTTOM_TO_TOP) { preset ->
      if (predicate(preset)) {
        ret = preset
        // Returning inside the inline lambda leaves lookup itself, so the walk stops at the
        // nearest match.
        return ret
      }
    }

    return null
  }

  /** The nearest preset walking in [direction] that matches, as the type the caller reads. */
  inline fun <S : T> lookup(direction: TraverseDirection, predicate: (S) -> Boolean): S? {
    @Suppress("UNCHECKED_CAST")
    traverse(direction) { if (predicate(it as S)) return it }
    return null
  }

  // TOP_TO_BOTTOM visits inherited presets before the ones inheriting from them;
  // BOTTOM_TO_TOP starts at this preset and walks up through its parents.
  inline fun traverse(direction: TraverseDirection = TraverseDirection.TOP_TO_BOTTOM, accumulator: (T) -> Unit) {
    val queue: ArrayDeque<T> = ArrayDeque()
    queue.add(this as T)
    val map = mutableMapOf<T, Boolean>()

    when (direction) {
      TraverseDirection.TOP_TO_BOTTOM -> {
        while (queue.isNotEmpty()) {
          val productionRule: T = queue.peek()

          // A preset is expanded once: its parents are pushed in front of it, so it reaches
          // accumulator only after they are popped.
          if (!map.getOrDefault(productionRule, false) && (productionRule.inherits.isNotEmpty())) {
            productionRule.inherits.forEach {
              queue.push(it as T)
            }
            map[productionRule] = true
            continue
          }

          accumulator(queue.pop())
        }
      }
      TraverseDirection.BOTTOM_TO_TOP -> {
        while (queue.isNotEmpty()) {
          val productionRule: T = queue.pop()
          // The visited map reports each preset at most once, even when it is reached through
          // several parents.
          if (map.getOrDefault(productionRule, false)) continue

          map[productionRule] = true
          productionRule.inherits.forEach {
            // Parents go to the tail, so the walk is breadth-first: this preset, then its direct
            // parents in declared order, then theirs.
            queue.add(it as T)
          }

          accumulator(productionRule)
        }
      }
    }
  }

  abstract fun toCMakeProfile(toolchains: List<CPPToolchains.Toolchain>? = null): CMakeSettings.Profile

  override fun toString() = name

  companion object {
    private const val clionVendorKey = "jetbrains.com/clion"
    const val presetOption = "--preset"

    enum class TraverseDirection {
      TOP_TO_BOTTOM,
      BOTTOM_TO_TOP
    }
  }
}

fun List<String>.getPresetName(): String? {
  // Only the first "--preset" counts: ["--preset", "dbg"] gives "dbg", and a trailing "--preset"
  // gives null.
  val idx = indexOf("--preset")
  return if (idx >= 0 && idx + 1 < size) get(idx + 1) else null
}

/** The form the generator parameters and profile info call it in. */
@JvmName("presetNameOf")
fun getPresetName(options: List<String>): String? = options.getPresetName()
