// Stand-in for the host platform: gutter line markers.
package com.intellij.codeInsight.daemon

import com.intellij.host.HostPsiElement
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import java.awt.event.MouseEvent
import java.util.function.Supplier
import javax.swing.Icon

/** A gutter icon on an element's line, with its tooltip and navigation. */
open class LineMarkerInfo<T : PsiElement>(
  val element: T,
  val range: TextRange,
  val icon: Icon?,
  private val tooltipProvider: ((T) -> String)?,
  val navigationHandler: ((MouseEvent, T) -> Unit)?,
  val alignment: GutterIconRenderer.Alignment,
  private val accessibleNameProvider: Supplier<String>,
) {
  val lineMarkerTooltip: String? get() = tooltipProvider?.invoke(element)
  val accessibleName: String get() = accessibleNameProvider.get()
}

/** A line marker with related items to go to. */
class RelatedItemLineMarkerInfo<T : PsiElement>(
  element: T,
  range: TextRange,
  icon: Icon?,
  tooltipProvider: ((T) -> String)?,
  presentationProvider: ((T) -> String)?,
  navigationHandler: ((MouseEvent, T) -> Unit)?,
  alignment: GutterIconRenderer.Alignment,
  private val targets: () -> Collection<GotoRelatedItem>,
  accessibleNameProvider: Supplier<String>,
) : LineMarkerInfo<T>(element, range, icon, tooltipProvider, navigationHandler, alignment, accessibleNameProvider) {
  fun createGotoRelatedItems(): Collection<GotoRelatedItem> = targets()
}

/** Makes line markers for elements (codeInsight.lineMarkerProvider in plugin.xml). */
interface LineMarkerProvider {
  fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>?

  fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {}

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider")

    /** The markers every registered provider gives for the elements of a file, in text order. */
    @JvmStatic
    fun collectForFile(file: PsiElement): List<LineMarkerInfo<*>> {
      val elements = mutableListOf<PsiElement>()
      fun walk(e: PsiElement) {
        elements += e
        ((e as? HostPsiElement)?.childList ?: e.children.toList()).forEach { walk(it) }
      }
      walk(file)
      val result = mutableListOf<LineMarkerInfo<*>>()
      for (provider in EP_NAME.extensionList) {
        elements.forEach { e -> provider.getLineMarkerInfo(e)?.let { result += it } }
        provider.collectSlowLineMarkers(elements, result)
      }
      return result
    }
  }
}

/** A line marker provider whose markers have related items; all are collected in the slow pass. */
abstract class RelatedItemLineMarkerProvider : LineMarkerProvider {
  open fun getIcon(): Icon? = null

  open fun getName(): String? = null

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    for (element in elements) collectNavigationMarkers(element, result)
  }

  protected open fun collectNavigationMarkers(element: PsiElement, result: MutableCollection<in RelatedItemLineMarkerInfo<*>>) {}
}
