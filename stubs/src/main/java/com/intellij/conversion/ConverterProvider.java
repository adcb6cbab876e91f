// Stand-in for the host platform.
package com.intellij.conversion;

import com.intellij.openapi.extensions.ExtensionPointName;

/** Makes the converter of old projects of one kind; registered at com.intellij.project.converterProvider. */
public abstract class ConverterProvider {
  public static final ExtensionPointName<ConverterProvider> EP_NAME = ExtensionPointName.create("com.intellij.project.converterProvider");

  public abstract String getConversionDescription();

  public abstract ProjectConverter createConverter(ConversionContext context);
}
