/*
 * Declares a Swing editor for a nullable CLionExternalConfiguration: it creates its component,
 * refreshes on update, reports invalid input by throwing ConfigurationException from validate, and
 * accepts ActionListeners.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.openapi.options.ConfigurationException
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration

import java.awt.event.ActionListener

import javax.swing.JComponent

interface CLionExternalBuildComponent {
  fun createComponent(): JComponent
  fun update()

  @Throws(ConfigurationException::class)
  fun validate()

  var configuration: CLionExternalConfiguration?

  fun addConfiguredListener(listener: ActionListener)
}
