package com.intellij.database.explorer.structure

/** How a node of the explorer looks beside its text: dimmed (hidden by the scope), and the particles (links) added after it. */
class DbTreeNodeDecoration(@JvmField val isDimmed: Boolean, @JvmField val particles: List<Any>) {
  companion object {
    @JvmField
    val PLAIN: DbTreeNodeDecoration = DbTreeNodeDecoration(false, emptyList())

    @JvmField
    val DIMMED: DbTreeNodeDecoration = DbTreeNodeDecoration(true, emptyList())
  }
}

/** A link shown after a node's text. */
class DbNodeDecorationLinkParticle(@JvmField val text: String, @JvmField val action: (com.intellij.database.model.basic.BasicNode, com.intellij.openapi.project.Project) -> Unit)
