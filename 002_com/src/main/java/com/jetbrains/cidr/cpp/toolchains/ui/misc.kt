package com.jetbrains.cidr.cpp.toolchains.ui

import com.intellij.ui.SimpleColoredComponent

/** The status line of a toolchain's row on the toolchains page (hidden until there is something to say). */
fun createStatusField(): SimpleColoredComponent = SimpleColoredComponent().apply { isVisible = false }
