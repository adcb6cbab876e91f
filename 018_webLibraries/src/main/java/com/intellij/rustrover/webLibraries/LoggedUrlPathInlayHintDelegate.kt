/*
 * Wraps a URL path inlay hint and delegates all members to it, recording a usage event each time
 * its presentation is built for an editor.
 */
package com.intellij.rustrover.webLibraries

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.openapi.editor.Editor

/**
 * Used to collect how many inlays were presented in editor.
 */
internal class LoggedUrlPathInlayHintDelegate(
  val delegate: UrlPathInlayHint,
  val inlayType: RsWebLibrariesCounters.InlayType,
) : UrlPathInlayHint by delegate {

  override fun getPresentation(editor: Editor, factory: InlayPresentationFactory): InlayPresentation =
    delegate.getPresentation(editor, factory).also {
      // This runs after the delegate has built the presentation, and the counter throttles it per
      // editor and inlay type.
      RsWebLibrariesCounters.logInlayWasPresentedInEditor(editor, inlayType)
    }
}
