/*
 * Exposes the project's presets schema through the preset loader.
 */
package com.jetbrains.cidr.cpp.cmake.presets

suspend fun CMakePresetLoader.presetsSchema(): Schema = loadProjectSchema()
