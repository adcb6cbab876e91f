/*
 * Builds the Axum gutter marker for one handler function, with a tooltip listing the routes bound
 * to that handler, click navigation to them, and the same routes offered as related items. The
 * handler is held only through a smart pointer. Each callback resolves that pointer again and
 * calls findRoutersForFunction afresh, so the marker follows later edits to the code. When the
 * pointer no longer resolves, the tooltip falls back to the gutter name, the click does nothing
 * and the related-item list is empty.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiElement
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.openapiext.createSmartPointer
import java.awt.event.MouseEvent

internal class AxumHandlerLineMarkerBuilder(
  handlerFn: RsFunction,
) {

  private val project = handlerFn.project

  /**
   * The marker can outlive the PSI tree it was built from, so a smart pointer is kept instead of
   * the function itself.
   */
  private val handlerFnPointer = handlerFn.createSmartPointer()

  fun build(anchor: PsiElement): RelatedItemLineMarkerInfo<PsiElement> {
    // The tooltip, click handler and related-item list are callbacks, so routes are looked up only
    // when the marker is actually used, not when it is built.
    return RelatedItemLineMarkerInfo<PsiElement>(
      anchor,
      anchor.textRange,
      RustroverWebLibrariesIcons.Axum,
      { element -> provideTooltip(element) },
      null,
      { event, e -> gutterIconNavigationHandler(event, e) },
      GutterIconRenderer.Alignment.RIGHT,
      { provideRelatedItems() },
      RsWebLibrariesBundle.lazyMessage("axum.line.marker.gutter.name")
    )
  }

  private fun gutterIconNavigationHandler(event: MouseEvent, e: PsiElement) {
    val handlerFn = handlerFnPointer.element ?: return
    val routers = findRoutersForFunction(handlerFn)
    navigateToRoutes(project, event, routers)
  }

  fun provideTooltip(e: PsiElement): String {
    val handlerFn = handlerFnPointer.element ?: return RsWebLibrariesBundle.message("axum.line.marker.gutter.name")
    val routeInfos = findRoutersForFunction(handlerFn)

    // @formatter:off
    val builder = HtmlBuilder()
      .append(HtmlChunk.text(RsWebLibrariesBundle.message("axum.line.marker.gutter.name")).bold())
      .br()
      .append(when {
        // With several routes, they are ordered by their presentation and their methods are
        // sorted, so the list is stable; for example, methods POST and GET are shown as "[GET |
        // POST]" followed by the path.
        routeInfos.size > 1  -> HtmlChunk.ul().children(routeInfos.sortedBy { it.getAxumPresentation() }.map { r ->
          HtmlChunk.li().child(HtmlChunk.text(r.methods.sorted().joinToString(" | ", "[", "]") + " " + r.getAxumPresentation()))
        })
        // A single route is shown inline rather than as a list; with no routes, only the bold
        // title remains.
        routeInfos.size == 1 -> HtmlChunk.text(routeInfos.single().let { r -> r.methods.sorted().joinToString(" | ", "[", "]") + " " + r.getAxumPresentation() } + "\n")
        else                 -> HtmlChunk.empty()
      })
    // @formatter:on

    val keyboardShortcut = ActionManager.getInstance().getKeyboardShortcut("GotoRelated")
    if (routeInfos.isNotEmpty() && keyboardShortcut != null) {
      // The navigation hint is shown only when routes exist and the GotoRelated action has a
      // keyboard shortcut.
      val shortcuts = arrayOf<Shortcut>(keyboardShortcut)
      val shortcut = KeymapUtil.getPreferredShortcutText(shortcuts)
      builder.append(HtmlChunk.p().addText(RsWebLibrariesBundle.message("axum.line.marker.tooltip.text", shortcut)))
    }

    return builder.toString()
  }

  private fun provideRelatedItems(): List<GotoRelatedItem> {
    val handlerFn = handlerFnPointer.element ?: return emptyList()
    // Routers whose PSI element no longer resolves are dropped, so the list can be shorter than
    // the number of routes found.
    return findRoutersForFunction(handlerFn).mapNotNull { it.router.element }.map { GotoRelatedItem(it) }
  }

}
