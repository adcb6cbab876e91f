/*
 * Adds an inlay action that jumps from an axum handler's URL path hint to its routes, accepting
 * the hint directly or inside a logging delegate, which is unwrapped before navigation.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.rustrover.webLibraries.LoggedUrlPathInlayHintDelegate
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import org.ixbetec.ide.icons.RsIcons
import java.awt.event.MouseEvent
import javax.swing.Icon

internal class NavigateToRoutes : UrlPathInlayAction {
  override val icon: Icon
    get() = RsIcons.RUST
  override val name: String
    get() = RsWebLibrariesBundle.message("axum.navigation.action.name")

  /**
   * Only one level of LoggedUrlPathInlayHintDelegate is unwrapped, and a delegate holding any
   * other hint type makes the action unavailable.
   */
  override fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean =
    urlPathInlayHint is AxumHandlerInlayHint || urlPathInlayHint is LoggedUrlPathInlayHintDelegate && urlPathInlayHint.delegate is AxumHandlerInlayHint

  override fun actionPerformed(file: PsiFile, editor: Editor, urlPathInlayHint: UrlPathInlayHint, mouseEvent: MouseEvent) {
    RsWebLibrariesCounters.logAxumGoToRouteInlayActionInvoked(file.project)
    // Unwraps the delegate if present; the cast on the next line holds only because isAvailable
    // admitted nothing but axum hints.
    val hint = (urlPathInlayHint as? LoggedUrlPathInlayHintDelegate)?.delegate ?: urlPathInlayHint
    navigateToRoutes(file.project, mouseEvent, (hint as AxumHandlerInlayHint).routeInfos)
  }
}
