// Stand-in for the host platform: the column of buttons a tool window shows while it is empty.
@file:JvmName("ToolWindowWelcomeScreenKt")
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl

fun createToolWindowWelcomeScreenVerticalToolbar(actionGroup: ActionGroup): ActionToolbar =
  ActionToolbarImpl("ToolWindowWelcomeScreen", actionGroup, false)
