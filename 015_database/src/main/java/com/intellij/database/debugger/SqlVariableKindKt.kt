/*
 * Gives each variable kind its platform node icon; the when lists every constant, so it needs no
 * else branch.
 */
@file:JvmName("SqlVariableKindKt")

package com.intellij.database.debugger

import com.intellij.icons.AllIcons

import javax.swing.Icon

val SqlVariableKind.icon: Icon get() = when (this) {
  SqlVariableKind.FIELD -> AllIcons.Nodes.Field
  SqlVariableKind.GLOBAL -> AllIcons.Nodes.Gvariable
  SqlVariableKind.LOCAL -> AllIcons.Nodes.Variable
  SqlVariableKind.ARG -> AllIcons.Nodes.Parameter
}
