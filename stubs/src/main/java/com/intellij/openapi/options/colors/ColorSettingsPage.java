// Stand-in for the host platform.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.Icon;
import java.util.Map;

/** A page of the colour scheme settings: the attributes it lets the user set, shown on a highlighted demo text. */
public interface ColorSettingsPage {
  Icon getIcon();

  SyntaxHighlighter getHighlighter();

  /** The demo text; tags of getAdditionalHighlightingTagToDescriptorMap mark ranges with their attributes. */
  String getDemoText();

  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();

  AttributesDescriptor[] getAttributeDescriptors();

  ColorDescriptor[] getColorDescriptors();

  String getDisplayName();
}
