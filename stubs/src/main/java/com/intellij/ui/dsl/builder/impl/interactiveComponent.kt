// Stand-in for the host platform.
package com.intellij.ui.dsl.builder.impl

import javax.swing.JComponent

/** The component of a cell the user works with (the cell's component itself here, as no cell wraps its component). */
val JComponent.interactiveComponent: JComponent
  get() = this
