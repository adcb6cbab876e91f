/*
 * A route query parameter that keeps its source element through a smart pointer, so resolving
 * returns null once that element is gone.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlQueryParameter
import com.intellij.psi.PsiElement
import org.ixbetec.openapiext.createSmartPointer

class AxumUrlQueryParameter(
  override val name: String,
  override val description: String?,
  override val repeatable: Boolean,
  element: PsiElement?
) : UrlQueryParameter {
  private val elementPointer = element?.createSmartPointer()
  override fun resolveToPsiElement() = elementPointer?.element
}
