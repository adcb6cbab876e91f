/*
 * Describes one Axum endpoint for the URL framework: the path, methods, content types, query
 * parameters and schemes are taken as given. A smart pointer to the declaring PSI keeps navigation
 * working across reparses. Authorities are always empty, and the icon is always the Axum one.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlQueryParameter
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons
import org.ixbetec.openapiext.createSmartPointer
import javax.swing.Icon

class RsAxumUrlTargetInfo(override val path: UrlPath,
                          override val methods: Set<String>,
                          navigationTarget: PsiElement?,
                          override val contentTypes: Set<String>,
                          override val queryParameters: List<UrlQueryParameter>,
                          override val schemes: List<String>
) : UrlTargetInfo {

  private val navigationTargetPointer = navigationTarget?.createSmartPointer()
  /**
   * Computed once at construction; it is empty when there is no target or the target has no
   * containing file.
   */
  override val source: String = navigationTarget?.navigationElement?.containingFile?.name ?: ""

  override val authorities: List<Authority>
    get() = emptyList()
  /**
   * Null when no target was given or the pointed element no longer exists.
   */
  override fun resolveToPsiElement(): PsiElement? = navigationTargetPointer?.element

  override val icon: Icon
    get() = RustroverWebLibrariesIcons.Axum

  override fun toString(): String {
    return "RsAxumUrlTargetInfo(path=$path, methods=$methods, authorities=$authorities, schemes=$schemes)"
  }

}
