// Stand-in for the host platform: reference contributors and their registrar.
package com.intellij.psi

import com.intellij.host.PluginRegistry
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext

abstract class PsiReferenceProvider {
  abstract fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}

/** Registers reference providers for element patterns (psi.referenceContributor in plugin.xml). */
abstract class PsiReferenceContributor {
  abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)
}

/** The providers registered for patterns; higher priority first. */
class PsiReferenceRegistrar {
  private class Entry(val pattern: ElementPattern<*>, val provider: PsiReferenceProvider, val priority: Double)

  private val entries = mutableListOf<Entry>()

  fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider, priority: Double) {
    entries += Entry(pattern, provider, priority)
  }

  fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider) =
    registerReferenceProvider(pattern, provider, 0.0)

  /** The references that the providers whose patterns accept the element give. */
  fun getReferences(element: PsiElement): List<PsiReference> =
    entries.sortedByDescending { it.priority }.flatMap { entry ->
      val context = ProcessingContext()
      if (entry.pattern.accepts(element, context)) entry.provider.getReferencesByElement(element, context).toList() else emptyList()
    }

  companion object {
    private val EP = ExtensionPointName.create<PsiReferenceContributor>("com.intellij.psi.referenceContributor")

    /** The registrar filled by every registered contributor. */
    @JvmStatic
    fun forContributors(): PsiReferenceRegistrar {
      val registrar = PsiReferenceRegistrar()
      for (contributor in EP.extensionList) contributor.registerReferenceProviders(registrar)
      return registrar
    }
  }
}

/** References of an element that contributors give. */
object ReferenceProvidersRegistry {
  @JvmStatic
  fun getReferencesFromProviders(element: PsiElement): Array<PsiReference> =
    PsiReferenceRegistrar.forContributors().getReferences(element).toTypedArray()
}
