/*
 * Lists the two edges, top and bottom, that something can be docked to.
 */
package com.intellij.clion.projectStatus.popup

enum class Docked {
  TOP,
  BOTTOM
}
