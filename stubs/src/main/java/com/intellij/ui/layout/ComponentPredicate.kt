// Stand-in for the host platform.
package com.intellij.ui.layout

/** A condition on components' state that tells its listeners when it changes. */
abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}

/** A predicate whose value is set from outside. */
class ValueComponentPredicate(private var value: Boolean) : ComponentPredicate() {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<(Boolean) -> Unit>()

  override fun invoke(): Boolean = value

  override fun addListener(listener: (Boolean) -> Unit) {
    listeners.add(listener)
  }

  fun set(value: Boolean) {
    this.value = value
    listeners.forEach { it(value) }
  }
}

/** The predicate negated. */
operator fun ComponentPredicate.not(): ComponentPredicate {
  val predicate = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = !predicate()

    override fun addListener(listener: (Boolean) -> Unit) = predicate.addListener { listener(!it) }
  }
}

/** Holds while both predicates hold. */
infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate {
  val first = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = first() && other()

    override fun addListener(listener: (Boolean) -> Unit) {
      first.addListener { listener(invoke()) }
      other.addListener { listener(invoke()) }
    }
  }
}

/** Holds while the component's text satisfies the predicate. */
fun javax.swing.text.JTextComponent.enteredTextSatisfies(predicate: (String) -> Boolean): ComponentPredicate {
  val component = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(component.text)

    override fun addListener(listener: (Boolean) -> Unit) {
      component.document.addDocumentListener(object : javax.swing.event.DocumentListener {
        override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(invoke())
        override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(invoke())
        override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(invoke())
      })
    }
  }
}

/** Holds while the combo box's selected item satisfies the predicate. */
@Suppress("UNCHECKED_CAST")
fun <T> javax.swing.JComboBox<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate {
  val component = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(component.selectedItem as T?)

    override fun addListener(listener: (Boolean) -> Unit) {
      component.addItemListener { listener(invoke()) }
    }
  }
}
