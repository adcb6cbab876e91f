/*
 * Keeps the raw XML of a cloud connection whose provider is not recognized, so it can be written
 * back unchanged; copying it throws.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.util.JDOMUtil
import javax.swing.Icon
import org.jdom.Element

internal class UnknownCloudConnectionData(
  override val cloudProviderId: String,
  override val id: String,
) : CloudConnectionData {

  private var state: Element = Element("empty")

  override var name: String = ""
  override var comment: String? = null
  override val icon: Icon? = null

  override fun load(element: Element): CloudConnectionData {
    // The element is cloned on load and again on save, so later edits to either tree do not change
    // the kept state.
    state = element.clone()
    return this
  }

  override fun save(element: Element): Element {
    JDOMUtil.deepMerge(element, state.clone())
    return element
  }

  override fun copy(): CloudConnectionData {
    throw IllegalStateException("Unknown connection data should not be copied")
  }

  override fun equalsConfiguration(other: CloudConnectionData): Boolean {
    if (other !is UnknownCloudConnectionData) return false
    // Matches only on provider id and stored XML; the id is not compared.
    return cloudProviderId == other.cloudProviderId && state == other.state
  }
}
