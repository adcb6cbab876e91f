// Stand-in for the host platform.
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

/** An HTTP endpoint as the endpoints view shows it: methods and path. */
class HttpMethodPresentation(
  val path: String,
  val methods: List<String>,
  private val location: String?,
  private val icon: Icon?,
) : ItemPresentation {
  override fun getPresentableText(): String = (if (methods.isEmpty()) "" else methods.joinToString("|") + " ") + path
  override fun getLocationString(): String? = location
  override fun getIcon(unused: Boolean): Icon? = icon
}
