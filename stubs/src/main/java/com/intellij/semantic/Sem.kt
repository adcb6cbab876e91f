// Stand-in for the host platform: semantic elements over syntax tree elements.
package com.intellij.semantic

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement

/** Something known about an element beyond its syntax. */
interface SemElement

class SemKey<T : SemElement>(val debugName: String) {
  override fun toString(): String = debugName

  companion object {
    @JvmStatic
    fun <T : SemElement> createKey(debugName: String): SemKey<T> = SemKey(debugName)
  }
}

interface SemRegistrar {
  fun <T : PsiElement, V : SemElement> registerSemElementProvider(key: SemKey<V>, place: ElementPattern<out T>, provider: (T) -> V?)
}

/** Registers sem element providers (semContributor in plugin.xml). */
abstract class SemContributor {
  open fun isAvailable(project: Project): Boolean = true

  abstract fun registerSemProviders(registrar: SemRegistrar, project: Project)
}

/** The sem elements of an element, from the registered contributors available in its project. */
class SemService(private val project: Project) {
  private class Provider(val key: SemKey<*>, val place: ElementPattern<*>, val provider: (PsiElement) -> SemElement?)

  private val providers: List<Provider> by lazy {
    val result = mutableListOf<Provider>()
    val registrar = object : SemRegistrar {
      @Suppress("UNCHECKED_CAST")
      override fun <T : PsiElement, V : SemElement> registerSemElementProvider(key: SemKey<V>, place: ElementPattern<out T>, provider: (T) -> V?) {
        result += Provider(key, place) { provider(it as T) }
      }
    }
    for (contributor in EP.extensionList) {
      if (contributor.isAvailable(project)) contributor.registerSemProviders(registrar, project)
    }
    result
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : SemElement> getSemElements(key: SemKey<T>, psi: PsiElement): List<T> =
    providers.filter { it.key == key && it.place.accepts(psi) }.mapNotNull { it.provider(psi) as T? }

  companion object {
    private val EP = ExtensionPointName.create<SemContributor>("com.intellij.semContributor")

    @JvmStatic
    fun getSemService(project: Project): SemService = SemService(project)
  }
}
