package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.options.ConfigurationException

/** A profile's settings that cannot be applied; [source] is that profile's page, which the settings page selects. */
class CMakeConfigurableExceptions(val source: CMakeProfileConfigurable, message: String) : ConfigurationException(message)
