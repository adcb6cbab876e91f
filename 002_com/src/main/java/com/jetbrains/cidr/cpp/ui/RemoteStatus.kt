package com.jetbrains.cidr.cpp.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Pair
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.cidr.system.RemoteUtil
import javax.swing.Icon

/** The icon of a status label that shows nothing. */
val NO_ICON: Icon = EmptyIcon.ICON_16

/** The icon and text a status label shows for the connection check: no icon when connected, the error icon when not. */
fun RemoteUtil.ConnectionStatus.toUIStatus(): Pair<Icon?, String?> =
  Pair.create(if (connected) null else AllIcons.General.Error, message)
