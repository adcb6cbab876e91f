// Stand-in for the host platform.
@file:JvmName("ContainerUtilKt")
package com.intellij.util.containers

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
