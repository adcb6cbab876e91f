/*
 * Configuration error that can carry the Swing component it concerns in source; the title defaults
 * to ConfigurationException's default title.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.util.NlsContexts

import javax.swing.JComponent

class CLionExternalConfigurationException(
  @NlsContexts.DialogMessage message: String,
  @NlsContexts.DialogTitle title: String = ConfigurationException.getDefaultTitle(),
  val source: JComponent? = null,
) : ConfigurationException(message, title)
