package com.intellij.database.explorer.forest


/** The place of a bush (a data source node) in a folder of the forest. */
class DvBushRef<B> internal constructor(val bush: B?, parent: DvFolder) : DvArm() {
  private var myParent: DvFolder = parent
  override val parent: DvFolder get() = myParent

  fun assignParent(folder: DvFolder) {
    myParent = folder
  }


  /** Whether the reference has its bush. */
  val isValid: Boolean get() = bush != null

  override fun getDisplayName(): String = bush.toString()
}
