// Stand-in for the host platform.
package com.intellij.ui.layout

/** A condition on components' state that tells its listeners when it changes. */
abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}
