// Stand-in for the host platform: a list property of an entity builder that tells the builder of each change.
package com.intellij.platform.workspace.storage.impl.containers

class MutableWorkspaceList<E>(private val list: ArrayList<E>) : MutableList<E> by list {
  private var updateAction: ((List<E>) -> Unit)? = null

  fun setModificationUpdateAction(action: (List<E>) -> Unit) {
    updateAction = action
  }

  fun cleanModificationUpdateAction() {
    updateAction = null
  }

  private fun <R> changed(result: R): R = result.also { updateAction?.invoke(this) }

  override fun add(element: E): Boolean = changed(list.add(element))
  override fun add(index: Int, element: E) = changed(list.add(index, element))
  override fun addAll(elements: Collection<E>): Boolean = changed(list.addAll(elements))
  override fun addAll(index: Int, elements: Collection<E>): Boolean = changed(list.addAll(index, elements))
  override fun remove(element: E): Boolean = changed(list.remove(element))
  override fun removeAt(index: Int): E = changed(list.removeAt(index))
  override fun removeAll(elements: Collection<E>): Boolean = changed(list.removeAll(elements.toSet()))
  override fun retainAll(elements: Collection<E>): Boolean = changed(list.retainAll(elements.toSet()))
  override fun clear() = changed(list.clear())
  override fun set(index: Int, element: E): E = changed(list.set(index, element))

  override fun equals(other: Any?): Boolean = list == other
  override fun hashCode(): Int = list.hashCode()
  override fun toString(): String = list.toString()
}

fun <T> List<T>.toMutableWorkspaceList(): MutableWorkspaceList<T> = MutableWorkspaceList(ArrayList(this))
