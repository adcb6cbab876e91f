/*
 * Builds the block inlay hint shown above an axum handler function. The secondary constructor
 * anchors it at the function's first keyword and keeps a smart pointer to the function.
 * getPresentation renders a globe icon, the resolved route path with its sorted methods and route
 * count, and a drop-down arrow, shifted right to the anchor's column. The URL context passed in
 * drives both the text and the framework's default actions, and a route-navigation action is added
 * to those.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.icons.AllIcons
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.startOffset
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.axum.AxumRoutesModel.RouteInfo
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.ext.async

internal class AxumHandlerInlayHint private constructor(
  private val offset: Int,
  private val attachedTo: SmartPsiElementPointer<PsiElement>,
  val routeInfos: List<RouteInfo>,
  private val context: UrlPathContext,
) : UrlPathInlayHint {
  /**
   * For `pub async fn` the vis offset is the smallest, so the hint anchors there;
   * function.startOffset is used only when no keyword offset is found.
   */
  constructor(
    function: RsFunction,
    context: UrlPathContext,
    routeInfos: List<RouteInfo>,
  ) : this(
    // the hint is anchored at the earliest keyword of the function declaration
    listOfNotNull(
      function.vis?.startOffset,
      function.fn.startOffset,
      function.async?.startOffset,
      function.const?.startOffset,
    ).minOrNull() ?: function.startOffset,
    SmartPointerManager.createPointer<PsiElement>(function),
    routeInfos,
    context
  )

  override fun getPriority(): Int = 50
  override fun getStyle(): UrlPathInlayHint.Style = UrlPathInlayHint.Style.BLOCK

  override fun getPresentation(editor: Editor, factory: InlayPresentationFactory): InlayPresentation {
    // The cast fails unless the factory passed in is a PresentationFactory.
    val scaledFactory = ScaleAwarePresentationFactory(editor, factory as PresentationFactory)

    val iconResource = scaledFactory.icon(AllIcons.Actions.InlayGlobe, "globe_image", 1)

    // The resolved context's path carries the enclosing nest prefixes; first() throws if it has no
    // self paths.
    val contextPresentation = context.resolved().selfPaths.first().getAxumPresentation().let {
      // sorted() keeps the method order stable, so methods POST and GET always render as [GET |
      // POST] after the path text.
      it + " " + context.methods.sorted().joinToString(" | ", "[", "]") { it }
    }
    // The message gets the path text and the number of routes this handler serves, not only the
    // route the context was built from.
    val textResource = factory.smallTextWithoutBackground(
      " " + RsWebLibrariesBundle.message("axum.router.handler.inlay.path", contextPresentation, routeInfos.size) + " "
    )

    val arrowImageResource = scaledFactory.inset(scaledFactory.icon(AllIcons.Actions.InlayDropTriangle, "popup_image", 1), top = 4)
    val toolbar = scaledFactory.lineCentered(scaledFactory.seq(iconResource, textResource, arrowImageResource))

    // indent the block hint so it lines up with the column of the anchor
    val document = editor.document
    val lineStartOffset = document.getLineStartOffset(document.getLineNumber(offset))
    val offsetInline = offset - lineStartOffset
    val planeCharWidth = EditorUtil.getPlainSpaceWidth(editor)
    // For example, an anchor 4 characters into its line with a 7 px space width gives a 28 px left
    // inset.
    return factory.inset(factory.roundWithBackground(toolbar), offsetInline * planeCharWidth, 0, 0, 0)
  }

  override fun getOffset(): Int = offset
  override fun getAttachedTo(): SmartPsiElementPointer<PsiElement> = attachedTo
  override fun getContext(): UrlPathContext = context

  /**
   * Keeps the framework's default URL actions and appends NavigateToRoutes.
   */
  override fun getAvailableActions(file: PsiFile): List<UrlPathInlayAction> =
    super.getAvailableActions(file) + NavigateToRoutes()
}
