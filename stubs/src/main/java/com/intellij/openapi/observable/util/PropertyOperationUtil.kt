// Stand-in for the host platform: operations on observable properties, for Java-style callers.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableMutableProperty

object PropertyOperationUtil {
  /** A view of the property through a mapping ([transform]). */
  @JvmStatic
  fun <T, R> transform(property: ObservableMutableProperty<T>, map: (T) -> R, backwardMap: (R) -> T): ObservableMutableProperty<R> =
    property.transform(map, backwardMap)
}
