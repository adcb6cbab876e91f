/*
 * Test-only CLionExternalBuildComponent that just holds the configuration passed in: it returns a
 * new empty JPanel on each call, ignores listeners, and its update and validate do nothing and
 * never throw.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration

import java.awt.event.ActionListener

import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.annotations.TestOnly

@TestOnly
class CLionExternalBuildComponentMock(override var configuration: CLionExternalConfiguration? = null) : CLionExternalBuildComponent {

  override fun createComponent(): JComponent = JPanel()

  override fun addConfiguredListener(listener: ActionListener) = Unit

  override fun update() = Unit

  override fun validate() = Unit
}
