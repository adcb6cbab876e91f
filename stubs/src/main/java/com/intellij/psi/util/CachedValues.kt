// Stand-in for the host platform: values cached on a holder until their dependencies change.
package com.intellij.psi.util

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager
import java.util.Collections
import java.util.WeakHashMap

/** A value computed on demand and kept until a dependency changes. */
interface CachedValue<T> {
  val value: T
}

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  class Result<T>(val value: T, vararg dependencies: Any) {
    val dependencyItems: List<Any> = dependencies.flatMap { if (it is Collection<*>) it.filterNotNull() else listOf(it) }

    companion object {
      @JvmStatic
      fun <T> create(value: T, vararg dependencies: Any): Result<T> = Result(value, *dependencies)

      @JvmStatic
      fun <T> create(value: T, dependencies: Collection<*>): Result<T> = Result(value, dependencies)
    }
  }
}

class CachedValuesManager private constructor() {
  private class Cached<T>(private val provider: CachedValueProvider<T>) : CachedValue<T> {
    private var result: CachedValueProvider.Result<T>? = null
    private var stamps: List<Long> = emptyList()

    @get:Synchronized
    override val value: T
      get() {
        val r = result
        if (r != null && stampsOf(r) == stamps) return r.value
        val fresh = provider.compute() ?: error("no value")
        result = fresh
        stamps = stampsOf(fresh)
        return fresh.value
      }

    private fun stampsOf(r: CachedValueProvider.Result<T>): List<Long> =
      r.dependencyItems.map { (it as? ModificationTracker)?.modificationCount ?: 0L }
  }

  private val values: MutableMap<Any, MutableMap<Any, Cached<*>>> = Collections.synchronizedMap(WeakHashMap())

  @Suppress("UNCHECKED_CAST")
  private fun <T> cached(holder: Any, key: Any, provider: CachedValueProvider<T>): Cached<T> =
    synchronized(values) { values.getOrPut(holder) { HashMap() }.getOrPut(key) { Cached(provider) } as Cached<T> }

  fun <T> getCachedValue(dataHolder: Any, key: Key<*>, provider: CachedValueProvider<T>, trackValue: Boolean): T =
    cached(dataHolder, key, provider).value

  /** Cached per holder and per provider class. */
  fun <T> getCachedValue(dataHolder: Any, provider: CachedValueProvider<T>): T =
    cached(dataHolder, provider.javaClass, provider).value

  companion object {
    private val INSTANCE = CachedValuesManager()

    @JvmStatic
    fun getManager(project: Project): CachedValuesManager = INSTANCE

    @JvmStatic
    fun <T> getCachedValue(element: Any, key: Key<*>, provider: CachedValueProvider<T>): T =
      INSTANCE.cached(element, key, provider).value
  }
}

/** Counts the changes of parsed files. */
class PsiModificationTracker private constructor() : ModificationTracker {
  override fun getModificationCount(): Long = PsiManager.getParseCount()

  /** Changes of files of the language: a change of any parsed file counts. */
  fun forLanguage(language: Language): ModificationTracker = this

  companion object {
    private val INSTANCE = PsiModificationTracker()

    @JvmStatic
    fun getInstance(project: Project): PsiModificationTracker = INSTANCE
  }
}
