// Stand-in for the host platform: URL path inlay hints.
package com.intellij.microservices.url.inlay

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.lang.Language
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.semantic.SemElement
import com.intellij.semantic.SemKey
import java.awt.event.MouseEvent
import javax.swing.Icon

/** An inlay showing the URL an element stands for. */
interface UrlPathInlayHint {
  enum class Style { INLINE, BLOCK }

  fun getPriority(): Int = 0
  fun getStyle(): Style = Style.INLINE
  fun getOffset(): Int
  fun getAttachedTo(): SmartPsiElementPointer<PsiElement>
  fun getContext(): UrlPathContext

  /** The URL as text: each resolved path, with the methods. */
  fun getPresentation(editor: Editor, factory: InlayPresentationFactory): InlayPresentation {
    val ctx = getContext().resolved()
    val paths = ctx.selfPaths.joinToString(", ") { it.getPresentation().let { p -> if (p.startsWith("/")) p else "/$p" } }
    val methods = if (ctx.methods.isEmpty()) "" else ctx.methods.sorted().joinToString("|", " [", "]")
    return factory.smallText(paths + methods)
  }

  /** The registered inlay actions available for this hint. */
  fun getAvailableActions(file: PsiFile): List<UrlPathInlayAction> =
    UrlPathInlayAction.EP_NAME.extensionList.filter { it.isAvailable(file, this) }
}

/** A hint at an element's start. */
open class PsiElementUrlPathInlayHint(element: PsiElement, private val context: UrlPathContext) : UrlPathInlayHint {
  private val pointer = SmartPointerManager.createPointer(element)
  private val offset = element.textRange.startOffset

  override fun getOffset(): Int = offset
  override fun getAttachedTo(): SmartPsiElementPointer<PsiElement> = pointer
  override fun getContext(): UrlPathContext = context
}

/** The inlay hints of an element, found through the sem service. */
interface UrlPathInlayHintsProviderSemElement : SemElement {
  fun getInlayHints(): List<UrlPathInlayHint>

  companion object {
    @JvmField val INLAY_HINT_SEM_KEY: SemKey<UrlPathInlayHintsProviderSemElement> = SemKey.createKey("UrlPathInlayHint")
  }
}

/** An action in the popup of a URL inlay (microservices.urlInlayAction in plugin.xml). */
interface UrlPathInlayAction {
  val icon: Icon
  val name: String
  fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean
  fun actionPerformed(file: PsiFile, editor: Editor, urlPathInlayHint: UrlPathInlayHint, mouseEvent: MouseEvent)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<UrlPathInlayAction>("com.intellij.microservices.urlInlayAction")
  }
}

/** Tells which elements of a language may have URL inlays (microservices.urlInlayLanguagesProvider in plugin.xml). */
interface UrlPathInlayLanguagesProvider {
  val languages: Collection<Language>
  fun getPotentialElementsWithHintsProviders(element: PsiElement): List<PsiElement>

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<UrlPathInlayLanguagesProvider>("com.intellij.microservices.urlInlayLanguagesProvider")
  }
}
