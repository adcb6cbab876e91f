package com.intellij.database.explorer.forest

/** A folder the user made: data sources with its path as their group name are in it. */
class DvNiceFolder internal constructor(name: String, parent: DvFolder) : DvFolder() {
  override var name: String = name
    private set

  private var myParent: DvFolder = parent
  override val parent: DvFolder get() = myParent

  /** A stable id of the folder: its path. */
  val uniqueId: String get() = "folder:" + path

  override val path: String get() = (myParent.path?.let { "$it/" } ?: "") + name

  override val level: Int get() = myParent.level + 1

  fun assignParent(folder: DvFolder) {
    myParent = folder
  }

  fun rename(newName: String) {
    name = newName
  }

  /** Whether a selected data source is in the folder or below it. */
  fun hasSelectedDataSource(selected: Collection<*>): Boolean =
    traversAll().any { it is DvBushRef<*> && selected.contains(it.bush) }

  override fun getDisplayName(): String = name

  override fun toString(): String = path
}
