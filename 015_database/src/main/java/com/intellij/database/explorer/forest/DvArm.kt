package com.intellij.database.explorer.forest

import com.intellij.database.model.basic.BasicNode

/** What a folder of the forest holds: a folder or a reference to a bush (a data source), at a position among its kind. */
abstract class DvArm : BasicNode {
  abstract val parent: DvFolder?

  var position: Int = 0
    internal set
}
