/*
 * Contract for one saved cloud connection, which is identified by its provider id and its own id
 * and is saved to and loaded from a JDOM element.
 */
package com.intellij.database.cloud.explorer

import javax.swing.Icon
import org.jdom.Element

interface CloudConnectionData {
  val cloudProviderId: String
  val id: String
  var name: String
  var comment: String?
  val icon: Icon?

  fun load(element: Element): CloudConnectionData
  fun save(element: Element): Element
  fun copy(): CloudConnectionData
  fun equalsConfiguration(other: CloudConnectionData): Boolean
}
