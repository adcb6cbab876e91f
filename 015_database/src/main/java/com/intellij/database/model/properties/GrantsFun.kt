@file:JvmName("GrantsFun")

package com.intellij.database.model.properties

import com.intellij.database.model.basic.BasicElement

/** The elements of the element's model, from its root, that are of the class. */
fun <T> BasicElement.reachable(clazz: Class<T>): List<T> =
  model.basicTraverser().traverse().filter(clazz).toList()
