// Stand-in for the host platform: element patterns.
package com.intellij.patterns

import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

/** A test on an object. */
interface ElementPattern<T> {
  fun accepts(o: Any?): Boolean = accepts(o, ProcessingContext())

  fun accepts(o: Any?, context: ProcessingContext?): Boolean
}

/** A named condition of a pattern. */
abstract class PatternCondition<T>(val debugMethodName: String?) {
  abstract fun accepts(t: T, context: ProcessingContext?): Boolean

  override fun toString(): String = debugMethodName ?: super.toString()
}

/** A pattern of objects of a class that meet all its conditions. */
abstract class ObjectPattern<T : Any, Self : ObjectPattern<T, Self>>(
  protected val aClass: Class<T>,
  protected val conditions: List<PatternCondition<in T>>,
) : ElementPattern<T> {
  protected abstract fun copyWith(conditions: List<PatternCondition<in T>>): Self

  override fun accepts(o: Any?, context: ProcessingContext?): Boolean {
    if (!aClass.isInstance(o)) return false
    val t = aClass.cast(o)
    return conditions.all { it.accepts(t, context) }
  }

  fun with(condition: PatternCondition<in T>): Self = copyWith(conditions + condition)

  /** Also accepted by at least one of the patterns. */
  fun andOr(vararg patterns: ElementPattern<*>): Self = with(object : PatternCondition<T>("andOr") {
    override fun accepts(t: T, context: ProcessingContext?): Boolean = patterns.any { it.accepts(t, context) }
  })
}

/** A pattern of syntax tree elements. */
open class PsiElementPattern<T : PsiElement, Self : PsiElementPattern<T, Self>>(
  aClass: Class<T>,
  conditions: List<PatternCondition<in T>>,
) : ObjectPattern<T, Self>(aClass, conditions) {
  @Suppress("UNCHECKED_CAST")
  override fun copyWith(conditions: List<PatternCondition<in T>>): Self = Capture(aClass, conditions) as Self

  fun withParent(pattern: ElementPattern<*>): Self = withSuperParent(1, pattern)

  /** The ancestor [level] steps up is accepted by the pattern. */
  fun withSuperParent(level: Int, pattern: ElementPattern<*>): Self = with(object : PatternCondition<T>("withSuperParent") {
    override fun accepts(t: T, context: ProcessingContext?): Boolean {
      var e: PsiElement? = t
      repeat(level) { e = e?.parent }
      return e != null && pattern.accepts(e, context)
    }
  })

  class Capture<T : PsiElement>(aClass: Class<T>, conditions: List<PatternCondition<in T>> = emptyList()) :
    PsiElementPattern<T, Capture<T>>(aClass, conditions)
}

/** A pattern of strings. */
class StringPattern(conditions: List<PatternCondition<in String>> = emptyList()) : ObjectPattern<String, StringPattern>(String::class.java, conditions) {
  override fun copyWith(conditions: List<PatternCondition<in String>>): StringPattern = StringPattern(conditions)

  fun oneOf(vararg values: String): StringPattern = with(object : PatternCondition<String>("oneOf") {
    override fun accepts(t: String, context: ProcessingContext?): Boolean = t in values
  })

  fun startsWith(prefix: String): StringPattern = with(object : PatternCondition<String>("startsWith") {
    override fun accepts(t: String, context: ProcessingContext?): Boolean = t.startsWith(prefix)
  })

  companion object {
    /** The text, read through a counter: a regex that reads it more than a bounded number of times is cancelled. */
    @JvmStatic
    fun newBombedCharSequence(sequence: CharSequence): CharSequence = BombedCharSequence(sequence, 100_000 + 100L * sequence.length)
  }

  private class BombedCharSequence(private val text: CharSequence, private val limit: Long, private var reads: LongArray = longArrayOf(0)) : CharSequence {
    override val length: Int get() = text.length

    override fun get(index: Int): Char {
      if (++reads[0] > limit) throw com.intellij.openapi.progress.ProcessCanceledException()
      return text[index]
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = BombedCharSequence(text.subSequence(startIndex, endIndex), limit, reads)

    override fun toString(): String = text.toString()
  }
}

object PlatformPatterns {
  @JvmStatic
  fun <T : PsiElement> psiElement(aClass: Class<T>): PsiElementPattern.Capture<T> = PsiElementPattern.Capture(aClass)

  /** Any element. */
  @JvmStatic
  fun psiElement(): PsiElementPattern.Capture<PsiElement> = PsiElementPattern.Capture(PsiElement::class.java)
}

object StandardPatterns {
  @JvmStatic
  fun string(): StringPattern = StringPattern()

  /** Accepted by any of the patterns. */
  @JvmStatic
  fun <T> or(vararg patterns: ElementPattern<out T>): ElementPattern<T> = object : ElementPattern<T> {
    override fun accepts(o: Any?, context: ProcessingContext?): Boolean = patterns.any { it.accepts(o, context) }
  }
}
