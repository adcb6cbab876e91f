package com.jetbrains.cidr.cpp.ui

import com.intellij.icons.AllIcons
import javax.swing.Icon

/** The icon of an error on the C/C++ settings pages. */
val ERROR_ICON: Icon = AllIcons.General.Error
