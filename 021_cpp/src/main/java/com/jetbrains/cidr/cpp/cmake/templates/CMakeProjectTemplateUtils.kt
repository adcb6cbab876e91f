/*
 * Builds a FileTemplateDescriptor for a template file name and icon, whose display name is the
 * given string.
 */
package com.jetbrains.cidr.cpp.cmake.templates

import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import javax.swing.Icon

object CMakeProjectTemplateUtils {
  fun createDescriptor(displayName: String, fileName: String, icon: Icon): FileTemplateDescriptor {
    // The anonymous subclass overrides only getDisplayName.
    return object : FileTemplateDescriptor(fileName, icon) {
      override fun getDisplayName(): String = displayName
    }
  }
}
